package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.Marker;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;

import org.junit.Test;

import unnamed.LocalDataStore;

/**
 * A street hail takes its pickup address from the map server's geocoding of the
 * driver's position and opens the drop-off page of the new booking; a refused map token is renewed.
 */
public class StreetHailTest extends MainScreenHostTest {

    @Test
    public void hailGeocodesThePositionAndOpensTheDropOffPage() throws Exception {
        home();
        Marker driver = homeMarkers().get(0);
        assertEquals(39.7991, driver.getPosition().latitude, 1e-6);
        assertEquals(-89.6441, driver.getPosition().longitude, 1e-6);

        // A map token the map server does not know is refused, and the app asks for a new one.
        settings().addTokenMap("stale", System.currentTimeMillis() + 60000);
        click(R.id.btnHailing);
        yes();
        String refused = host.app.getString(R.string.server_unavailable) + "401";
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(refused), 5000));
        assertTrue(host.runUntil(() -> server.getStore().isMapTokenValid(settings().getTokenMap()), 5000));

        // The home screen opened again hails with the new token.
        openMenu(0);
        openMenu(1);
        click(R.id.btnHailing);
        yes();
        assertTrue(host.runUntil(() -> content() instanceof CurrentJobFragment, 5000));
        host.run(500);
        String bookId = LocalDataStore.getInstance(host.app).getBook().get(0).getBookId();
        assertEquals("engaged", server.getStore().getBooking(bookId).status);
        assertEquals("1 Main Street", server.getStore().getBooking(bookId).pickup.address);
        assertTrue(content().getChildFragmentManager().getFragments().get(0) instanceof DropOffFragment);
        assertTrue(host.visibleTexts().contains("1 Main Street"));
    }
}

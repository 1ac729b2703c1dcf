/*
 * Signs in at a set location and waits for the car screen's map to show the driver's marker. It
 * then moves the location and checks that the marker follows. Finally it pans the camera away and
 * checks that the location button brings it back to the driver.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapMarkers;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;

import org.junit.Test;

/** The car screen's map shows the driver's marker, which follows the driver; recenter brings the camera back. */
public class SelectCarMapTest extends MainScreenHostTest {

    @Test
    public void carScreenMapFollowsTheDriver() throws Exception {
        locate(39.7991, -89.6441);
        signIn().findViewById(R.id.btnAgree).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof SelectCarActivity, 10000));
        AppCompatActivity screen = (AppCompatActivity) host.frontActivity();
        // A one-slot array lets the polling lambda hand the found map out.
        GoogleMap[] shown = new GoogleMap[1];
        assertTrue(host.runUntil(() -> {
            // While the fragments are not ready, map() can throw. Any exception counts as "not
            // yet" and the poll retries until 15000 ms.
            try {
                shown[0] = map(screen.getSupportFragmentManager().getFragments());
            } catch (Exception e) {
                return false;
            }
            return shown[0] != null && !MapMarkers.of(shown[0]).isEmpty();
        }, 15000));
        GoogleMap map = shown[0];
        Marker driver = MapMarkers.of(map).get(0);
        // Positions are compared with a 1e-6 tolerance.
        assertEquals(39.7991, driver.getPosition().latitude, 1e-6);

        locate(39.8001, -89.6451);
        // The new latitude 39.8001 is above 39.8 while the old 39.7991 is below it, so this
        // condition marks the update. The result is unchecked; the assertions after it fail if the
        // marker never moved.
        host.runUntil(() -> driver.getPosition().latitude > 39.8, 10000);
        assertEquals(39.8001, driver.getPosition().latitude, 1e-6);
        assertEquals(-89.6451, driver.getPosition().longitude, 1e-6);

        // The camera is moved well away, so the recenter check below cannot pass by chance.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.5, -90.5), 12));
        click(R.id.btnLocation);
        assertEquals(39.8001, map.getCameraPosition().target.latitude, 1e-6);
    }
}

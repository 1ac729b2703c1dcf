package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import unnamed.Booking;
import unnamed.LocalDataStore;

/** Jobs 18, 23: a reservation started from My trips reaches its pickup page; after arrival and the fleet's countdown, a no-show ends it. */
public class ReservedTripTest extends DrawerHostTest {

    @Test
    public void reservedTripStartsThenThePassengerIsANoShow() throws Exception {
        Map<String, Object> noShow = new LinkedHashMap<>();
        noShow.put("isActive", true);
        noShow.put("applyCountDown", true);
        noShow.put("countdownDuration", 1);
        server.getStore().getFleet("cityfleet").settings.put("noShow", noShow);
        locate(40.76, -73.99);
        ListView list = open(2).getView().findViewById(R.id.lvMyBook);
        assertTrue(host.runUntil(() -> list.getCount() > 1, 10000));
        int row = list.getItemAtPosition(0) instanceof Booking ? 0 : 1;
        FleetStore.Booking booking = server.getStore().getBooking(((Booking) list.getItemAtPosition(row)).getBookId());
        list.performItemClick(null, row, row);
        assertTrue(host.runUntil(() -> content() instanceof PickUpFragment, 10000));

        tap(R.id.startTrip, true, () -> showsView(R.id.btnArrived));
        assertEquals("booked", booking.status);
        tap(R.id.btnArrived, false, () -> booking.arrived);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        shadowOf(main).clickMenuItem(R.id.actionNoShow);
        host.run(100);
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnNoShow).performClick();
        tap(android.R.id.content, true, () -> content() instanceof HomeFragment);
        assertEquals("noShow", booking.status);
        assertNull(LocalDataStore.getInstance(host.app).getBooking(booking.bookId));
    }
}

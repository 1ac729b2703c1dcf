/*
 * Takes a reservation from My trips through start, arrival and a no-show against the stub server.
 * The fleet's no-show settings are set first so a countdown applies. The first no-show attempt,
 * made before the countdown ends, only shows a dialog. After 61 seconds of looper time the second
 * attempt ends the job. The checks follow the server's booking record and the app's
 * LocalDataStore.
 */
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
import org.robolectric.shadows.ShadowDialog;

import unnamed.Booking;
import unnamed.LocalDataStore;

/**
 * A reservation started from My trips reaches its pickup page; after arrival a no-show
 * waits for the fleet's countdown, then ends the job.
 */
public class ReservedTripTest extends DrawerHostTest {

    @Test
    public void reservedTripStartsThenThePassengerIsANoShow() throws Exception {
        // A LinkedHashMap keeps the keys in insertion order in the fleet settings the server
        // sends.
        Map<String, Object> noShow = new LinkedHashMap<>();
        noShow.put("isActive", true);
        noShow.put("applyCountDown", true);
        // The 61 seconds advanced below are meant to outlast this duration.
        noShow.put("countdownDuration", 1);
        server.getStore().getFleet("cityfleet").settings.put("noShow", noShow);
        locate(40.76, -73.99);
        ListView list = open(2).getView().findViewById(R.id.lvMyBook);
        // This waits for more than one row because the first row may not be a Booking.
        assertTrue(host.runUntil(() -> list.getCount() > 1, 10000));
        // Picks the first Booking among the first two rows; the other row is a different item
        // type.
        int row = list.getItemAtPosition(0) instanceof Booking ? 0 : 1;
        // The server's record for the tapped booking, used to follow its status.
        FleetStore.Booking booking = server.getStore().getBooking(((Booking) list.getItemAtPosition(row)).getBookId());
        list.performItemClick(null, row, row);
        assertTrue(host.runUntil(() -> content() instanceof PickUpFragment, 10000));

        tap(R.id.startTrip, true, () -> showsView(R.id.btnArrived));
        // Starting the trip keeps the server status "booked"; only arrival changes it.
        assertEquals("booked", booking.status);
        tap(R.id.btnArrived, false, () -> booking.arrived);
        noShow();
        // Before the countdown ends, the no-show brings a dialog with a duration view instead of
        // ending the job.
        assertTrue(dialogShows() && ShadowDialog.getLatestDialog().findViewById(R.id.tvDuration) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the dialog leaves the booking in the "arrived" state.
        assertEquals("arrived", booking.status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        noShow();
        // The tap on the content view completes the no-show, and the wait is for the home
        // fragment.
        tap(android.R.id.content, true, () -> content() instanceof HomeFragment);
        assertEquals("noShow", booking.status);
        // Once the job ends, the booking is removed from local storage.
        assertNull(LocalDataStore.getInstance(host.app).getBooking(booking.bookId));
    }

    /** The menu's no-show/cancel item, then its No show. */
    private void noShow() throws Exception {
        // The menu item opens a popup window, and its No show button is clicked. Each 100 ms run
        // lets the popup appear, then lets the click act.
        shadowOf(main).clickMenuItem(R.id.actionNoShow);
        host.run(100);
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnNoShow).performClick();
        host.run(100);
    }
}

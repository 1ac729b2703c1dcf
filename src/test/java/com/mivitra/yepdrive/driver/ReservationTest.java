/*
 * Runs two offers to the signed-in driver against the stub server. The first, from offer(), is
 * left to expire by advancing the main looper's clock. The second, a reservation a day ahead, is
 * accepted. The checks read both the server's booking record and the app's LocalDataStore.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import unnamed.LocalDataStore;

/**
 * An offer left unanswered closes when its countdown ends; a reservation is accepted with
 * acceptPre and stored (status 5, its reminder added) under My trips.
 */
public class ReservationTest extends AppHostTest {

    @Test
    public void offerTimesOutThenAReservationIsStored() throws Exception {
        signedInWithCar();
        locate(39.8050, -89.6500);
        String missed = offer();
        // 31 seconds of looper time pass the offer's countdown without a real wait. The app must
        // then be back on the main activity with no local booking kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity, 5000));
        assertNull(LocalDataStore.getInstance(host.app).getBooking(missed));

        // Calendar access lets accepting the reservation add its reminder.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_CALENDAR,
                android.Manifest.permission.READ_CALENDAR);
        FleetStore.Booking booking = new FleetStore.Booking();
        booking.pickup = new FleetStore.Place("Airport, Terminal 1", 39.8440, -89.6780);
        booking.pickup.timezone = "America/Chicago";
        booking.destination = new FleetStore.Place("1 Main Street", 39.7990, -89.6440);
        booking.passengerFirstName = "Rita";
        booking.passengerLastName = "Early";
        booking.reservation = true;
        // The pickup time is 86400000 ms (24 h) ahead, in this US pattern, so the booking is a
        // future reservation.
        booking.pickUpTime = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.US)
                .format(new Date(System.currentTimeMillis() + 86400000L));
        String bookId = server.offerBooking("drv-1", booking);
        // The result is not asserted; the tap below fails if the request screen never appears.
        host.runUntil(() -> host.frontActivity() instanceof RequestActivity, 10000);
        host.run(300);
        // Accepting must lead to My trips with at least one row before the statuses are read.
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.lvMyBook)
                && ((ListView) host.frontActivity().findViewById(R.id.lvMyBook)).getCount() > 0);
        assertEquals("confirmed", booking.status);
        // Local status 5 is stored while the server record reads "confirmed".
        assertEquals(5, LocalDataStore.getInstance(host.app).getBooking(bookId).getStatus());
    }
}

/*
 * Puts two bookings for the driver on the server before signing in, one booked and one engaged. It
 * then checks that the current-job screen opens with a visible tab strip of two tabs and, among
 * its child fragments, both a pickup page and a drop-off page.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A driver signing in with two current bookings on the server sees a tab for each, its page by the booking's status. */
public class CurrentJobsTest extends MainScreenHostTest {

    @Test
    public void oneTabPerCurrentBooking() throws Exception {
        booking("booked", new FleetStore.Place("Central Station, 200 Union Avenue", 39.8050, -89.6500));
        booking("engaged", new FleetStore.Place("1 Main Street", 39.7990, -89.6440));
        // The device is placed next to the engaged booking's pickup at 1 Main Street.
        locate(39.7991, -89.6441);
        signedInWithCar();
        assertTrue(host.runUntil(() -> content() instanceof CurrentJobFragment, 10000));
        host.run(1000);

        TabLayout tabs = (TabLayout) view(R.id.pagerTabStrip);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        List<Class<?>> pages = new ArrayList<>();
        // Only the set of page classes is checked, not which booking each page belongs to.
        for (Fragment page : content().getChildFragmentManager().getFragments()) {
            pages.add(page.getClass());
        }
        assertTrue(pages.contains(PickUpFragment.class));
        assertTrue(pages.contains(DropOffFragment.class));
    }

    /**
     * Adds a Sedan booking for drv-1 in cityfleet with the given status and pickup; both bookings
     * share one passenger name.
     */
    private void booking(String status, FleetStore.Place pickup) {
        FleetStore.Booking booking = new FleetStore.Booking();
        booking.driverId = "drv-1";
        booking.fleetId = "cityfleet";
        booking.status = status;
        booking.pickup = pickup;
        booking.vehicleType = "Sedan";
        booking.passengerFirstName = "Pat";
        booking.passengerLastName = "Rider";
        server.getStore().addBooking(booking);
    }
}

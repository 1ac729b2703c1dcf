package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;

import org.junit.Test;

import unnamed.Booking;
import unnamed.LocalDataStore;

/** My trips asks the server when none are stored, stores them, refreshes, and a tap opens the booking. */
public class MyTripsTest extends DrawerHostTest {

    @Test
    public void tripsComeFromTheServerAndATapOpensTheBooking() throws Exception {
        View page = open(2).getView();
        ListView list = page.findViewById(R.id.lvMyBook);
        assertTrue(host.runUntil(() -> LocalDataStore.getInstance(host.app).getListBooking(0, 20).size() == 2, 10000));
        // A pull to refresh shows the trips the dispatcher has added since, each once.
        FleetStore.Booking added = new FleetStore.Booking();
        added.fleetId = "cityfleet";
        added.driverId = "drv-1";
        added.status = "confirmed";
        added.vehicleType = "Sedan";
        added.pickup = new FleetStore.Place("3 Station Road", 40.78, -73.99);
        added.pickUpTime = "2030-01-03 09:30:00";
        server.getStore().addBooking(added);
        pullToRefresh(page.findViewById(R.id.swipe_refresh_list));
        assertTrue(host.runUntil(() -> bookingRows(list) == 3, 10000));
        host.run(500);
        assertEquals(3, bookingRows(list));
        int row = -1;
        for (int i = list.getCount() - 1; i >= 0; i--) {
            row = list.getItemAtPosition(i) instanceof Booking ? i : row;
        }
        Booking first = (Booking) list.getItemAtPosition(row);
        assertEquals("1 Station Road", first.getPickup().getAddress());

        list.performItemClick(null, row, row);
        assertTrue(host.runUntil(() -> content() instanceof PickUpFragment, 10000));
        assertEquals(first.getBookId(), content().getArguments().getString("bookId"));
    }

    /** The list's booking rows, or -1 while a refresh has emptied its bookings but not yet its sections. */
    private static int bookingRows(ListView list) {
        int rows = 0;
        try {
            for (int i = 0; i < list.getCount(); i++) {
                rows += list.getItemAtPosition(i) instanceof Booking ? 1 : 0;
            }
        } catch (IndexOutOfBoundsException refreshing) {
            return -1;
        }
        return rows;
    }
}

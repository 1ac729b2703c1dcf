package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;

import org.junit.Test;

import unnamed.Booking;
import unnamed.LocalDataStore;

/** Job 60: my trips asks the server when none are stored, stores them, and a tap opens the booking. */
public class MyTripsTest extends DrawerHostTest {

    @Test
    public void tripsComeFromTheServerAndATapOpensTheBooking() throws Exception {
        ListView list = open(2).getView().findViewById(R.id.lvMyBook);
        assertTrue(host.runUntil(() -> LocalDataStore.getInstance(host.app).getListBooking(0, 20).size() == 2, 10000));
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
}

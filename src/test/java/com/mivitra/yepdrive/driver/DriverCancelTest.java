package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Booking;

/**
 * The driver cancels from the pickup page's menu; the reply code reaches the page on the bus:
 * 1 back to My trips, 2 cancelled already by the customer (its message, then My trips), 3 too late
 * (the passenger is on board: call or continue the ride).
 */
public class DriverCancelTest extends DrawerHostTest {

    @Test
    public void eachReplyCodeOfTheDriversCancelEndsWhereTheCodeSendsIt() throws Exception {
        open(2);
        FleetStore.Booking first = server.getStore().getBooking("701");
        openTrip(first.bookId);
        cancel(() -> content() instanceof MyTripsFragment);
        assertEquals("canceled", first.status);

        FleetStore.Booking second = server.getStore().getBooking("702");
        openTrip(second.bookId);
        second.status = "canceled";
        cancel(() -> shows(R.string.inform_job_cancel_as_customer));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> content() instanceof MyTripsFragment, 5000));

        locate(39.8050, -89.6500);
        FleetStore.Booking onBoard = server.getStore().getBooking(offer());
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        onBoard.status = "engaged";
        cancel(() -> shows(R.string.inform_job_overtime_cancel));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        assertTrue(showsView(R.id.btnArrived));
        assertEquals("engaged", onBoard.status);
    }

    /** Taps the trip {@code bookId} under My trips and runs until its pickup page shows. */
    private void openTrip(String bookId) throws Exception {
        ListView list = content().getView().findViewById(R.id.lvMyBook);
        assertTrue(host.runUntil(() -> list.getCount() > 1, 10000));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Booking
                    && bookId.equals(((Booking) list.getItemAtPosition(i)).getBookId())) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(host.runUntil(() -> content() instanceof PickUpFragment, 10000));
    }

    /** The menu's no-show/cancel item, its Cancel, confirmed; runs until {@code done}. */
    private void cancel(java.util.function.BooleanSupplier done) throws Exception {
        shadowOf(host.frontActivity()).clickMenuItem(R.id.actionNoShow);
        host.run(100);
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnCancel).performClick();
        tap(android.R.id.content, true, done);
    }
}

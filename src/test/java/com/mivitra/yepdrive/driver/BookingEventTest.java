package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.stubs.server.BookingActions;
import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.notification.NotificationService;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LocalDataStore;

/**
 * The dispatcher's pushes reach the open screen: an edit shows on the offer and the pickup page, which stay; a
 * cancel of the offer on screen closes it, a wrong passenger
 * ends the job on its way, as does a job taken by another driver (on offer) or reassigned (on its way); each message's
 * OK leads back home. An incident ends the trip on board and leads to the report.
 */
public class BookingEventTest extends AppHostTest {

    @Test
    public void dispatcherEventsEndTheJob() throws Exception {
        signedInWithCar();
        locate(39.8050, -89.6500);
        FleetStore.Booking booking = server.getStore().getBooking(offer());
        assertTrue(BookingActions.editByDispatcher(server, booking.bookId, "Two suitcases", null));
        edited(booking.bookId, "Two suitcases");

        push("cancel", BookingActions.cancelByDispatcher(server, booking.bookId, "CC"),
                host.app.getString(R.string.operator_cancel_request, booking.bookId, booking.pickup.address));
        assertEquals("canceled", booking.status);
        assertNull(LocalDataStore.getInstance(host.app).getBooking(booking.bookId));
        endsHome();

        FleetStore.Booking accepted = server.getStore().getBooking(offer());
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        BookingActions.editByDispatcher(server, accepted.bookId, "", new FleetStore.Place("9 Elm Street", 39.80, -89.64));
        edited(accepted.bookId, "9 Elm Street");
        push("wrongPax", BookingActions.wrongPassenger(server, accepted.bookId), host.app.getString(R.string.inform_wrong_psg));
        assertNull(LocalDataStore.getInstance(host.app).getBooking(accepted.bookId));
        endsHome();

        String taken = offer();
        push("accepted", BookingActions.givenToOtherDriver(server, taken), host.app.getString(R.string.inform_job_accepted_as_other_driver));
        endsHome();

        FleetStore.Booking reassigned = server.getStore().getBooking(offer());
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        push("accepted", BookingActions.givenToOtherDriver(server, reassigned.bookId),
                host.app.getString(R.string.inform_cc_assign_other_driver, reassigned.bookId, reassigned.pickup.address));
        assertNull(LocalDataStore.getInstance(host.app).getBooking(reassigned.bookId));
        endsHome();

        onBoard();
        push("incident", BookingActions.incident(server, offered().bookId), host.app.getString(R.string.receipt_complete_without_payment));
        ok();
        assertTrue(host.runUntil(() -> showsView(R.id.tvTotalRides), 5000));
        assertTrue(LocalDataStore.getInstance(host.app).getBook().isEmpty());
    }

    /** Hands the app a push message as Android hands it to NotificationService, until its message shows. */
    private void push(String action, Map<String, Object> data, String message) throws Exception {
        RemoteMessage push = new RemoteMessage.Builder("dispatch@gcm.googleapis.com")
                .addData("action", action).addData("data", new JSONObject(data).toString()).build();
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(push);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(message), 5000));
    }

    /** An edit by the dispatcher shows its message and {@code text} on the open screen; its OK leaves the screen as it is. */
    private void edited(String bookId, String text) throws Exception {
        String message = host.app.getString(R.string.edit_booking_by_cc, bookId);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(message) && host.visibleTexts().contains(text), 5000));
        Activity open = host.frontActivity();
        ok();
        host.run(300);
        assertTrue(host.frontActivity() == open && !dialogShows());
    }

    private void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void endsHome() throws Exception {
        ok();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity && !dialogShows()
                && showsView(R.id.btnStandQueue), 5000));
    }
}

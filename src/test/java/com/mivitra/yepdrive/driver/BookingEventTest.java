package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
 * Job 68: the dispatcher's pushes reach the open screen: a cancel of the offer on screen closes it, a wrong passenger
 * ends the job on its way; each message's OK leads back home.
 */
public class BookingEventTest extends AppHostTest {

    @Test
    public void dispatcherCancelAndWrongPassengerEndTheJob() throws Exception {
        signedInWithCar();
        locate(39.8050, -89.6500);
        FleetStore.Booking booking = server.getStore().getBooking(offer());

        push("cancel", BookingActions.cancelByDispatcher(server, booking.bookId, "CC"),
                host.app.getString(R.string.operator_cancel_request, booking.bookId, booking.pickup.address));
        assertEquals("canceled", booking.status);
        assertNull(LocalDataStore.getInstance(host.app).getBooking(booking.bookId));
        endsHome();

        FleetStore.Booking accepted = server.getStore().getBooking(offer());
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        push("wrongPax", BookingActions.wrongPassenger(server, accepted.bookId), host.app.getString(R.string.inform_wrong_psg));
        assertNull(LocalDataStore.getInstance(host.app).getBooking(accepted.bookId));
        endsHome();
    }

    /** Hands the app a push message as Android hands it to NotificationService, until its message shows. */
    private void push(String action, Map<String, Object> data, String message) throws Exception {
        RemoteMessage push = new RemoteMessage.Builder("dispatch@gcm.googleapis.com")
                .addData("action", action).addData("data", new JSONObject(data).toString()).build();
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(push);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(message), 5000));
    }

    private void endsHome() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity && !dialogShows()
                && showsView(R.id.btnStandQueue), 5000));
    }
}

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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LocalDataStore;

/** Job 68: the dispatcher cancels the booking on the offer screen; its push closes the offer and the driver is back home. */
public class BookingEventTest extends AppHostTest {

    @Test
    public void dispatcherCancelEndsTheJob() throws Exception {
        signedInWithCar();
        locate(39.8050, -89.6500);
        FleetStore.Booking booking = server.getStore().getBooking(offer());

        JSONObject data = new JSONObject(BookingActions.cancelByDispatcher(server, booking.bookId, "CC"));
        RemoteMessage push = new RemoteMessage.Builder("dispatch@gcm.googleapis.com")
                .addData("action", "cancel").addData("data", data.toString()).build();
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(push);
        String message = host.app.getString(R.string.operator_cancel_request, booking.bookId, booking.pickup.address);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(message), 5000));
        assertEquals("canceled", booking.status);
        assertNull(LocalDataStore.getInstance(host.app).getBooking(booking.bookId));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity && !dialogShows(), 5000));
        assertTrue(showsView(R.id.btnStandQueue));
    }
}

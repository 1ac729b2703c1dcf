/*
 * Feeds Firebase data messages to one NotificationService instance, each with an action and a data
 * string, then runs the host for 300 ms. Before sign-in a push leaves no booking and no
 * notification. Signed in and in front, some actions are shown as dialogs on the main screen.
 * Others are checked through the notification posted under tag direct_tag and id 5687 on
 * channel_01. Once the activity is paused and stopped, actions that showed dialogs post
 * notifications instead. The checks build on one another: later pushes rely on bookings stored by
 * earlier ones, and each dialog is dismissed before the next push.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.notification.NotificationService;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LocalDataStore;

/**
 * Firebase pushes about the driver's bookings, handed to the app's messaging service as Android
 * hands them, show their notifications and reach the screens the code picks.
 */
public class PushMessagesTest extends AppHostTest {

    /**
     * Created on the first push and then reused, so every push in the test goes to one service
     * instance.
     */
    private NotificationService messaging;

    @Test
    public void eachPushActionShowsItsNotificationAndReachesItsScreen() throws Exception {
        // With no stored driver, a push shows nothing.
        LocalDataStore store = LocalDataStore.getInstance(host.app);
        // No driver is stored yet, so the push leaves no booking and no notification.
        push("assignedJob", booking("B-7"));
        assertNull(store.getBooking("B-7"));
        assertTrue(notifications().getAllNotifications().isEmpty());

        signedInWithCar();

        push("assignedJob", booking("B-7"));
        assertNotNull(store.getBooking("B-7"));
        // Each check reads the same tag and id, so every later check sees the notification that
        // replaced this one.
        assertNotified(host.app.getString(R.string.assigned_job_by_cc, "B-7"));

        // The data carries only bookId and event code; the airline, flight number and address in
        // the text come from booking B-7 stored by the previous push.
        push("flightNotification", "{bookId:'B-7', eventcode:'arrival'}");
        assertNotified(host.app.getString(R.string.flight_arrive, "SkyWays", "SW 12", "B-7", "1 Main Street", "arrival"));

        push("newInboxDrv", "{_id:'in-1', content:'Road works on Main Street'}");
        assertNotified(host.app.getString(R.string.new_inbox, host.app.getString(R.string.app_name)));

        // In front, the driver is asked on the main screen instead of notified.
        push("continue", "{bookId:'B-7', status:'booked'}");
        assertTrue(shows(R.string.inform_job_cannot_cancel));
        // Each dialog is closed before the next push so ShadowDialog's latest dialog is the next
        // one.
        tap(DialogInterface.BUTTON_POSITIVE);

        // wrongPax removes B-7 and carries B-8 in bookInfo; the cancel below then finds B-8's
        // pickup address, so B-8 was stored.
        push("wrongPax", "{bookId:'B-7', bookInfo:" + booking("B-8") + "}");
        assertTrue(shows(R.string.inform_wrong_psg));
        assertNull(store.getBooking("B-7"));
        tap(DialogInterface.BUTTON_POSITIVE);

        push("cancel", "{bookId:'B-8', canceller:'CC'}");
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.operator_cancel_request, "B-8", "1 Main Street")));
        assertNull(store.getBooking("B-8"));
        tap(DialogInterface.BUTTON_POSITIVE);

        push("assignedJob", booking("B-10"));
        // The incident push is for B-10, which must already be stored, so it is assigned just
        // before.
        push("incident", "{bookId:'B-10'}");
        assertTrue(shows(R.string.receipt_complete_without_payment));

        push("complete", "{onShift:false, ticket:{bookId:'B-10', paidBy:'Credit', rating:true, customerId:'psg-1', pricingType:0,"
                + " travellerSignature:false, totalCharged:12.5, total:12.5, currencyISO:'USD', psgEmail:'paul@example.com'}}");
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof PaymentCompletedActivity, 5000));
        assertEquals(host.app.getString(R.string.cc_completed), ShadowToast.getTextOfLatestToast());
        // After a complete push with onShift false, the stored driver status reads 2.
        assertEquals(2, store.getStatusDriver());

        // With the app in the background, the driver is notified instead.
        push("assignedJob", booking("B-9"));
        // Pausing and stopping the front activity puts the app in the background, so the next
        // actions post notifications instead of dialogs.
        host.front().pause().stop();
        push("accepted", "{bookId:'B-9'}");
        assertNotified(host.app.getString(R.string.inform_cc_assign_other_driver, "B-9", "1 Main Street"));
        push("assignedJob", booking("B-11"));
        push("continue", "{bookId:'B-11', status:'booked'}");
        // The cannot-cancel notice is taken as the first of all notifications and carries a Call
        // action.
        Notification cannotCancel = notifications().getAllNotifications().get(0);
        assertEquals("channel_01", cannotCancel.getChannelId());
        assertEquals(host.app.getString(R.string.inform_job_cannot_cancel), cannotCancel.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(host.app.getString(R.string.call), cannotCancel.actions[0].title);
    }

    /** Hands a data message to the app's messaging service, as Android does when one arrives. */
    private void push(String action, String data) throws Exception {
        if (messaging == null) {
            messaging = Robolectric.buildService(NotificationService.class).create().get();
        }
        // The data message has exactly two keys: action names the event and data holds its body.
        messaging.onMessageReceived(new RemoteMessage.Builder("fleet@fcm.googleapis.com")
                .addData("action", action).addData("data", data).build());
        // The 300 ms run lets the work the service posts to the main looper finish before the
        // caller checks.
        host.run(300);
    }

    /** A booking the command center gave the driver, as the dispatch server sends it. */
    private static String booking(String bookId) {
        // The body uses single-quoted JSON; geo lists longitude before latitude, and the flight
        // info and 1 Main Street feed later notification texts.
        return "{bookId:'" + bookId + "', fleetId:'cityfleet', status:'confirmed', bookFrom:'CC', currencyISO:'USD',"
                + " request:{pickUpTime:'2030-01-01 10:00:00', vehicleType:['Sedan'], note:'',"
                + " pickup:{address:'1 Main Street', geo:[-89.6441, 39.7991], timezone:'America/Chicago'},"
                + " moreInfo:{flightInfo:{airline:'SkyWays', flightNumber:'SW 12'}}},"
                + " psgInfo:{firstName:'Paul', lastName:'Rider', phone:'+15550199', userId:'psg-1'}}";
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The channel must also exist on the manager, besides being named on the notification, before
     * the text is compared.
     */
    private void assertNotified(String text) {
        Notification notification = notifications().getNotification("direct_tag", 5687);
        assertEquals("channel_01", notification.getChannelId());
        assertNotNull(((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel_01"));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Clicks the latest AlertDialog's button and runs 500 ms so what the click starts can finish.
     */
    private void tap(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        host.run(500);
    }
}

/*
 * Builds and posts system notifications for booking, chat, inbox and connection events. Each
 * notification carries an Intent that reopens QUpMainActivity or MessagesActivity, with extras
 * describing what to show. Most public methods build that Intent and pass it to showNotification,
 * which clears the app's existing notifications and posts under one fixed tag and id, so only the
 * newest stays visible. The connection notice goes through showNotificationWithId instead, under a
 * separate id and behind a static flag that cancelConnection resets. Several methods first post
 * booking objects on the Otto bus, and some skip the notification while lifecycleTracker reports
 * the app in the foreground.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mivitra.taxidriver.client.core.app.BaseModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Bus;

import unnamed.ActionEvent;
import unnamed.BookingAction;
import unnamed.Booking;
import unnamed.ContinuableBook;
import unnamed.Inbox;
import unnamed.InboxCountChangedEvent;

/**
 * purpose: push notification manager
 */
public class QUpNotificationManager implements BaseModule {

    private Context context;
    /**
     * Static, so it is shared by every instance: it becomes true once the connection notice is
     * posted, and further pushNotificationConnection calls do nothing until cancelConnection, or
     * showNotification when it clears all notifications, sets it back to false.
     */
    private static boolean connectionNotified = false;
    private Bus bus;
    private LifecycleTracker lifecycleTracker;

    public QUpNotificationManager(Context context, Bus bus, LifecycleTracker lifecycleTracker) {
        this.bus = bus;
        this.context = context;
        this.lifecycleTracker = lifecycleTracker;
        // The channel that every notification below is posted on (Android 8 and later).
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel("channel_01", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
    }

    /**
     * Returns the DriverApplication's own current context when the stored context is that
     * application and the call yields non-null; otherwise it falls back to the constructor's
     * context. Intents, strings and the notification service are all obtained through here.
     */
    public Context getContext() {
        if (context instanceof DriverApplication) {
            Context _context = ((DriverApplication) context).getContext();
            if (_context != null)
                return _context;
        }
        return context;
    }

    public boolean isAppIsInForeground() {
        return lifecycleTracker.isAppIsInForeground();
    }

    public Bus getBus() {
        return bus;
    }

    public void pushNotificationBook(String content, Booking book) {
        // Only a booking whose status is 3 produces a notification; a null booking or any other
        // status is ignored without effect. The ActionEvent carries the booking id for the main
        // screen.
        if (book != null && book.getStatus() == 3) {
            Intent resultIntent = new Intent(getContext(), QUpMainActivity.class);
            resultIntent.putExtra("event", new ActionEvent(1, book.getBookId()));
            // When the notification is tapped and QUpMainActivity is already in the task, the
            // activities above it are removed rather than a new copy being stacked.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showNotification(content, resultIntent);
        }
    }

    public void pushNotificationBook(String content) {
        Intent resultIntent = new Intent(getContext(), QUpMainActivity.class);
        resultIntent.putExtra("event", new ActionEvent(1));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(content, resultIntent);
    }

    public void pushNotificationConnection(String content) {
        Intent resultIntent = new Intent(getContext(), QUpMainActivity.class);
        resultIntent.putExtra("event", new ActionEvent(1));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Posts under its own id rather than the fixed id of showNotification, so cancelConnection
        // can remove exactly this notice using the same tag and id.
        showNotificationWithId(content, resultIntent, 7568);
    }

    public void cancelConnection() {
        // The flag is reset before the service lookup, so the next connection notice can post even
        // if the service is null here.
        connectionNotified = false;
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.cancel("direct_tag", 7568);
    }

    public void pushNotificationMessage(String content, String bookId) {
        Intent resultIntent = new Intent(getContext(), MessagesActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("bookId", bookId);
        showNotification(content, resultIntent);
    }

    public void pushNotificationNewInbox(final Inbox in, String content) {

        // The count-changed event is posted before, and independently of, the notification, so
        // subscribers refresh even if the notification service is unavailable.
        bus.post(new InboxCountChangedEvent());

        Intent resultIntent = new Intent(getContext(), QUpMainActivity.class);
        resultIntent.putExtra("event", new ActionEvent(2, in));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(content, resultIntent);
    }

    public void pushNotificationToHome(String content, BookingAction action, ContinuableBook book) {
        // The action and the book always go out on the bus. The notification is added only when
        // the app is in the background; otherwise open screens rely on the bus events alone.
        bus.post(action);
        bus.post(book);
        if (!lifecycleTracker.isAppIsInForeground()) {
            Intent notificationIntent = new Intent(getContext(), QUpMainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("event", new ActionEvent(1));
            showNotification(content, notificationIntent);
        }
    }

    public void pushNotificationToMyTrip(String content, ContinuableBook book) {
        // Unlike pushNotificationToHome, the notification here is posted whatever the foreground
        // state.
        bus.post(book);

        Intent notificationIntent = new Intent(getContext(), QUpMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("event", new ActionEvent(4));
        showNotification(content, notificationIntent);
    }
    public void pushNotificationToReceipt(String content, BookingAction action, ContinuableBook book) {
        bus.post(action);
        bus.post(book);
        if (!lifecycleTracker.isAppIsInForeground()) {
            // Prefers the raw constructor context over getContext. Starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which the next line sets.
            Context _context = this.context != null?this.context:getContext();
            Intent mainIntent = new Intent(_context, QUpMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("event", new ActionEvent(9, action));
            // Opens the main screen right away and also leaves a notification built from the same
            // intent, so tapping it later delivers the same event again.
            _context.startActivity(mainIntent);

            showNotification(content, mainIntent);
        }
    }

    /**
     * Behaves like the three-argument pushNotificationToHome, except that either book may be null
     * and is then not posted; the action is still posted every time.
     */
    public void pushNotificationToHome(String content, BookingAction action, ContinuableBook book,ContinuableBook book2) {
        bus.post(action);
        if(null!=book) {
            bus.post(book);
        }
        if(null!=book2) {
            bus.post(book2);
        }
        if (!lifecycleTracker.isAppIsInForeground()) {
            Intent notificationIntent = new Intent(getContext(), QUpMainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("event", new ActionEvent(1));
            showNotification(content, notificationIntent);
        }
    }
    private void showNotification(String content, Intent notificationIntent) {
        // Extras are ignored when PendingIntents are matched, so with request code 0 every intent
        // to the same activity would match an earlier one. FLAG_CANCEL_CURRENT replaces that
        // earlier PendingIntent, so the new ActionEvent or bookId takes effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(getContext().getString(R.string.app_name))
                .bigText(content);
        // The vibrate pattern begins with a 1000 ms delay and then alternates 1000 ms on and off.
        // The LED blinks red, 3000 ms on and 3000 ms off.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getContext(),"channel_01")
                        .setTicker(content)
                        .setContentTitle(getContext().getString(R.string.app_name))
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(soundUri)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setStyle(textStyle)
                        // Set pending intent
                        .setContentIntent(pendingIntent);

        // Get an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including the connection
        // notice, before posting under tag direct_tag and the fixed id. At most one notification
        // from this method is therefore visible at a time.
        if (mNotifyMgr != null) {
            // Cancel all notification
            mNotifyMgr.cancelAll();
            connectionNotified = false;

            // Create and display notification
            mNotifyMgr.notify("direct_tag", 5687, mBuilder.build());
        }
    }

    private void showNotificationWithId(String content, Intent notificationIntent, int id) {
        // Shown only once until cancelConnection() or showNotification() resets the flag
        if (connectionNotified)
            return;
        // Set before anything is built, so repeated calls return early even if the service lookup
        // below yields null.
        connectionNotified = true;
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(getContext().getString(R.string.app_name))
                .bigText(content);
        // Differs from showNotification by stamping the current time with setWhen and by not
        // calling cancelAll, so notifications already shown stay alongside this one.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getContext(),"channel_01")
                        .setTicker(content)
                        .setContentTitle(getContext().getString(R.string.app_name))
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(soundUri)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setStyle(textStyle)
                        // Set pending intent
                        .setContentIntent(pendingIntent);

        // Get an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            // Create and display notification
            mNotifyMgr.notify("direct_tag", id, mBuilder.build());
        }
    }
}

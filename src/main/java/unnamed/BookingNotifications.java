/*
 * Handlers for booking events that arrive as JSON. Most look a booking up by bookId in
 * LocalDataStore, delete or add the local copy, remove or create its calendar reminder, build a
 * localized message, and pass it to QUpNotificationManager with a BookingAction and
 * ContinuableBook wrappers. Cancel messages pile up in a static log under one key, so each new
 * cancel notification repeats earlier ones until clear() removes that key. Calendar reads and
 * writes are skipped without the runtime permission. Most handlers print and swallow
 * JSONException, but onContinueBook passes it to its caller.
 */
package unnamed;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.yepdrive.driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingNotifications {

    /**
     * A static map that lives as long as the process. Only key 8721 is written here, by
     * appendMessage, and clear() removes entries by key.
     */
    private static SparseArray<List<String>> messageLog = new SparseArray<>();

    /**
     * Does nothing when the booking is not stored locally. A missing bookId or canceller raises
     * JSONException, which is printed below.
     */
    public static void onCancelJob(JSONObject data, Context mContext, QUpNotificationManager manager) {
        try {
            String bookId = data.getString("bookId");
            Booking book = LocalDataStore.getInstance(mContext).getBooking(bookId);
            if (book != null) {
                // delete on local database
                LocalDataStore.getInstance(mContext).deleteBook(bookId);
                // who cancelled the booking
                String canceller = data.getString("canceller");
                String address = book.getPickup().getAddress();
                // The customer-cancel text is the default, so any canceller value not matched
                // below keeps it.
                String notificationText = mContext.getString(R.string.inform_job_cancel_as_customer, bookId, address);
                switch (canceller) {
                    case "webBooking":
                        notificationText = mContext.getString(R.string.wb_cancel_request, bookId, address);
                        break;
                    case "Partner":
                        notificationText = mContext.getString(R.string.inform_job_cancel_as_partner, bookId, address);
                        break;
                    case "CC":
                        notificationText = mContext.getString(R.string.operator_cancel_request, bookId, address);
                        break;
                    case "CorpAD":
                        notificationText = mContext.getString(R.string.corpo_cancel_request, bookId, address);
                        break;
                    case "mDispatcher":
                        notificationText = mContext.getString(R.string.inform_job_cancel_as_mDispatcher, bookId, address);
                        break;
                    default:
                        break;
                }
                book.setUpdateStatus(-1);
                deleteRemind(mContext, bookId);
                boolean finish;
                // finish is true only for status 0 or 1; it is passed to the receiver in the
                // action payload.
                finish = book.getStatus() == 0 || book.getStatus() == 1;
                StringBuilder sb = appendMessage(notificationText);
                BookingAction action;
                JSONObject object = new JSONObject();
                object.put("message", notificationText);
                object.put("finish", finish);
                object.put("bookId", bookId);
                object.put("isStarted", book.isStartTrip());
                // The action carries this JSON as a string, with action type 1.
                action = new BookingAction(object.toString(), 1);

                ContinuableBook newBook = new ContinuableBook(book);
                manager.pushNotificationToReceipt(sb.toString(), action, newBook);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static StringBuilder appendMessage(String notificationText) {
        // Appends to the shared log and joins every entry with newlines, with no trailing newline.
        // For example, a log of ["A"] plus "B" yields "A\nB", because the countdown skips the
        // separator after the last entry.
        List<String> lst = messageLog.get(8721);
        if (lst == null) {
            lst = new ArrayList<>();
        }
        lst.add(notificationText);
        messageLog.put(8721, lst);
        StringBuilder sb = new StringBuilder();
        int size = lst.size();
        for (String s : lst) {
            sb.append(s);
            if (--size != 0) {
                sb.append("\n");
            }
        }
        return sb;
    }

    public static void onIncident(JSONObject data, Context mContext, QUpNotificationManager manager) {
        try {
            String bookId = data.getString("bookId");
            Booking book = LocalDataStore.getInstance(mContext).getBooking(bookId);
            if (book != null) {
                // delete on local database
                LocalDataStore.getInstance(mContext).deleteBook(bookId);
                // The text is fixed and does not depend on the payload; the action type is 3.
                String notificationText = mContext.getString(R.string.receipt_complete_without_payment);
                book.setUpdateStatus(-1);
                deleteRemind(mContext, bookId);

                ContinuableBook newBook = new ContinuableBook(book);
                manager.pushNotificationToHome(notificationText, new BookingAction(notificationText, 3), newBook);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onWrongPax(JSONObject data, Context mContext, QUpNotificationManager manager) {
        try {
            String bookId = data.getString("bookId");
            LocalDataStore store = LocalDataStore.getInstance(mContext);
            // Either wrapper may stay null and is passed that way: oldBook is set only when the
            // booking was stored, and newBook only when a non-empty bookInfo arrives.
            ContinuableBook oldBook = null, newBook = null;
            Booking book = store.getBooking(bookId);
            if (book != null) {
                // delete on local database
                book.setUpdateStatus(-1);
                // The wrapper is built before the local row is deleted, from the in-memory booking
                // marked with update status -1.
                oldBook = new ContinuableBook(book);
                store.deleteBook(bookId);
            }
            if (data.has("bookInfo") && data.getJSONObject("bookInfo").length() > 0) {
                // Replaces the stored booking with the one from the payload. It is flagged with
                // update status 2 and continue mode 5.
                book = Booking.get(data.get("bookInfo"));
                // add to local database
                store.addBook(book);
                book.setUpdateStatus(2);
                newBook = new ContinuableBook(book);
                newBook.setIsContinue(5);
            }
            String notificationText = mContext.getString(R.string.inform_wrong_psg);
            manager.pushNotificationToHome(notificationText, new BookingAction(notificationText, 5), oldBook, newBook);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handelPushNewInbox(Object object, Context context, QUpNotificationManager manager) {
        // The new_inbox string is filled with the app name. The payload's toString() is parsed by
        // Gson into an Inbox.
        String notificationText = String.format(context.getString(R.string.new_inbox), context.getString(R.string.app_name));
        Inbox inbox = new Gson().fromJson(object.toString(), Inbox.class);
        // push notification
        LocalDataStore.getInstance(context).updateInboxNumber(true);
        manager.pushNotificationNewInbox(inbox, notificationText);
    }

    public static void onCompleteCC(JSONObject data, Context mContext, QUpNotificationManager manager) {
        try {
            JSONObject ticket = data.getJSONObject("ticket");
            // The bookId comes from the nested ticket object. The booking and its receipt are
            // deleted even if neither was stored.
            String bookId = ticket.getString("bookId");
            LocalDataStore store = LocalDataStore.getInstance(mContext);
            // Delete current book and receipt from local DB
            store.deleteBook(bookId);
            store.deleteReceipt(bookId);
            // completely closed
            Intent rececitIntent = new Intent(mContext, PaymentCompletedActivity.class);
            rececitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is required to start an activity from a context that may not be an
            // Activity. The whole payload is forwarded to the receipt screen as a string.
            rececitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rececitIntent.putExtra("completeFrom", true);
            rececitIntent.putExtra("receipt_payment", data.toString());
            mContext.startActivity(rececitIntent);
            try {
                // The driver's status becomes 2, stored and posted on the bus, only when onShift
                // is present and false. It has its own try, so a failure here does not undo the
                // already started receipt screen.
                if (data.has("onShift") && !data.getBoolean("onShift")) {
                    store.updateStatusDriver(2);
                    manager.getBus().post(new DriverStatus(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing if the booking is not stored. The status comes from the payload, canceled is
     * reset to 0 and update status is set to 1. The UI is told through the bus, and when the app
     * is not in the foreground a system notification from onContinue is shown as well.
     */
    public static void onContinueBook(JSONObject data, Context context, QUpNotificationManager manager) throws JSONException {
        // last trip is cannot cancel --> show continue dialog
        LocalDataStore store = LocalDataStore.getInstance(context);
        Booking book = store.getBooking(data.getString("bookId"));
        if (book != null) {
            book.setStatus(data.getString("status"));
            book.setCanceled(0);
            book.setUpdateStatus(1);
            // update status & canceled in local database
            store.updateStatusAndCancel(book.getBookId(), book.getStatus(), book.getCanceled());
            ContinuableBook continuableBook = new ContinuableBook(book);
            continuableBook.setIsContinue(0);
            manager.getBus().post(continuableBook);

            if (!manager.isAppIsInForeground()) {
                onContinue(context, book);
            }
        }
    }

    /**
     * Shows a high-priority notification with two actions. One dials the phone stored in
     * LocalDataStore via ACTION_CALL; the other opens QUpMainActivity with an ActionEvent of type
     * 3 for the booking. Both pending intents use request code 0 but target different intents, so
     * neither replaces the other.
     */
    public static void onContinue(Context mContext, Booking book) {
        Intent contentIntent = new Intent(mContext, QUpMainActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent.putExtra("event", new ActionEvent(3, book.getBookId()));
        PendingIntent cIntent = PendingIntent.getActivity(mContext, 0, contentIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        String phone = "tel: " + LocalDataStore.getInstance(mContext).getPhone();
        PendingIntent callIntent = PendingIntent.getActivity(mContext, 0, new Intent(Intent.ACTION_CALL, Uri.parse(phone)),
                PendingIntent.FLAG_CANCEL_CURRENT);
        String message = mContext.getString(R.string.inform_job_cannot_cancel);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(mContext.getString(R.string.app_name));
        bigText.bigText(message);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "channel_01")
                .setTicker(message)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(alarmSound)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(bigText)
                .addAction(android.R.color.transparent, mContext.getString(R.string.call), callIntent)
                .addAction(android.R.color.transparent, mContext.getString(R.string.continue_ride), cIntent)
                .setContentIntent(cIntent);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // Every notification of the app is cleared first. This one is posted under tag
            // "direct_tag" with the booking's hashCode as id.
            mNotificationManager.cancelAll();
            mNotificationManager.notify("direct_tag", book.hashCode(), mBuilder.build());
        }
    }


    public static void onAccepted(JSONObject data, Context mContext, QUpNotificationManager manager) {
        try {
            LocalDataStore store = LocalDataStore.getInstance(mContext);
            Booking book = store.getBooking(data.getString("bookId"));
            if (book != null) {
                book.setUpdateStatus(-1);
                store.deleteBook(book.getBookId());
                deleteRemind(mContext, data.getString("bookId"));
                ContinuableBook continuableBook = new ContinuableBook(book);
                String notificationText;
                // Status 0 or 1 (offered) means the driver still had the request open. Any other
                // status is treated as a CC-assigned booking taken by another driver.
                if (book.getStatus() == 0 || book.getStatus() == Booking.OFFERED) {
                    // The wording depends on whether the manager's current context is the request
                    // screen.
                    if (manager.getContext() != null && manager.getContext() instanceof RequestActivity) {
                        // on request screen
                        notificationText = mContext.getString(R.string.inform_job_accepted_as_other_driver);
                    } else {
                        notificationText = mContext.getString(R.string.inform_job_cancel_as_other_driver_accepted);
                    }
                    continuableBook.setIsContinue(2);
                }
                // this booking is assigned by CC
                else {
                    notificationText = mContext.getString(R.string.inform_cc_assign_other_driver,
                            continuableBook.getBook().getBookId(),
                            continuableBook.getBook().getPickup().getAddress());
                    continuableBook.setIsContinue(3);
                }
                // BookingAction(-1) is sent for both branches; they differ only in text and
                // continue mode (2 or 3).
                manager.pushNotificationToHome(notificationText, new BookingAction(-1), continuableBook);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void onAssignedJob(JSONObject data, Context mContext, QUpNotificationManager manager) {
        // Booking.get may return null, in which case nothing happens. The reminder is added before
        // the booking is stored, and its boolean result is ignored.
        Booking book = Booking.get(data);
        if (book != null) {
            book.setAssignedJob(true);
            addRemind(mContext, book);
            LocalDataStore.getInstance(mContext).addBook(book);
            String notificationText = mContext.getString(R.string.assigned_job_by_cc, book.getBookId());
            book.setUpdateStatus(2);
            ContinuableBook newBook = new ContinuableBook(book);
            manager.pushNotificationToMyTrip(notificationText, newBook);
        }
    }

    /**
     * Finds calendar events whose title equals the title_reminder text for this booking and
     * deletes only the first match. Without READ_CALENDAR it returns silently. Calendars._ID and
     * Events._ID are both "_id", so the column lookup on the event cursor works.
     */
    public static void deleteRemind(Context context, String bookId){
        String[] projection = new String[] {
                Calendars._ID,                           // 0
        };
        ContentResolver cr = context.getContentResolver();
        Uri uri = Events.CONTENT_URI;

        String selection = "((title = ?))";
        String[] args = new String[] {
                context.getString(R.string.title_reminder, bookId)
        };
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = cr.query(uri, projection, selection, args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long eventId = cursor.getLong(cursor
                            .getColumnIndex(CalendarContract.Events._ID));
                    Uri deleteUri = ContentUris.withAppendedId(
                            Events.CONTENT_URI, eventId);
                    context.getContentResolver().delete(deleteUri, null, null);
                }
                cursor.close();
            }
        }
    }

    /**
     * Returns true whenever WRITE_CALENDAR is granted, even if the inserts fail; without it,
     * nothing is written and false is returned. The event is a zero-length busy entry in calendar
     * id 1, starting at the pickup time parsed in the pickup's timezone.
     */
    public static boolean addRemind(Context context, Booking book) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, DateFormatter.parseDate(book.getPickUpTime(), book.getPickup().getTimezone()).getTime());
        values.put(Events.TITLE, context.getString(R.string.title_reminder, book.getBookId()));
        values.put(Events.DESCRIPTION, book.getNote());
        values.put(Events.EVENT_LOCATION, book.getPickup().getAddress());
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
        values.put(Events.DURATION, "+P0H");
        values.put(Events.HAS_ALARM, true);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // use add Event and add Reminder
            Uri uri = cr.insert(Events.CONTENT_URI, values);
            // Minutes before the event at which the alert fires, taken from the driver's app-alert
            // setting and cast to int.
            int remindTime = (int) LocalDataStore.getInstance(context).getDriverAppAlert();
            // get the event ID that is the last element in the Uri
            long eventID = 0;
            try {
                if (uri != null) {
                    // The new event's id is the last path segment of the returned Uri. A parse
                    // failure or a failed reminder insert is swallowed.
                    eventID = Long.parseLong(uri.getLastPathSegment());
                    ContentValues reminders = new ContentValues();
                    reminders.put(Reminders.EVENT_ID, eventID);
                    reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                    reminders.put(Reminders.MINUTES, remindTime);
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                }
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Passing 8721 resets the cancel-message log, so the next cancel shows only its own text.
     */
    public static void clear(int messageId) {
        messageLog.remove(messageId);
    }

    public static void onNotificationFlight(JSONObject data, Context mContext, QUpNotificationManager manager) {
        try {
            String bookId = data.getString("bookId");
            Booking book = LocalDataStore.getInstance(mContext).getBooking(bookId);

            if (book != null) {
                // flight_change is the default. "change", any unknown eventcode, or a missing
                // eventcode keeps it.
                int messageRes = R.string.flight_change;
                if (data.has("eventcode")) {
                    String eventcode = data.getString("eventcode");
                    switch (eventcode) {
                        case "filed":
                            messageRes = R.string.flight_filed;
                            break;
                        case "departure":
                            messageRes = R.string.flight_departure;
                            break;
                        case "arrival":
                            messageRes = R.string.flight_arrive;
                            break;
                        case "cancelled":
                            messageRes = R.string.flight_canceled;
                            break;
                        case "minutes_out":
                            messageRes = R.string.flight_minutes_out;
                            break;
                        case "diverted":
                            messageRes = R.string.flight_diverted;
                            break;
                        case "change":
                            break;
                    }
                }
                // Every resource gets the same five arguments: airline, flight number, bookId,
                // pickup address and eventcode. optString yields "" when eventcode is absent.
                String notificationText = mContext.getString(messageRes, book.getAirline(), book.getFlightNumber(),
                        bookId, book.getPickup().getAddress(), data.optString("eventcode"));
                manager.pushNotificationBook(notificationText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

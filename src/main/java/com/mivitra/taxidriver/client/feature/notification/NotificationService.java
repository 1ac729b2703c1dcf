/*
 * Receives Firebase push messages and routes them to booking handlers. Only when local user data
 * exists does it inject the notification manager, once per service instance, and read the "data"
 * and "action" entries of the payload. dispatchAction parses the data string as JSON and calls the
 * BookingNotifications method matching the action, passing this service and the manager. Messages
 * missing either entry, or naming an unlisted action, are dropped silently; malformed JSON is
 * printed and dropped.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.BaseModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookingNotifications;
import unnamed.LocalDataStore;

public class NotificationService extends FirebaseMessagingService
{
    private boolean injected;
    @Inject QUpNotificationManager                         notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        LocalDataStore localData = LocalDataStore.getInstance(this);
        if(localData.isHaveUserData()) // accepted received notification if already logged in only
        {
            // Injection waits until user data exists, so messages arriving before that never
            // extend the graph.
            if (!injected)
            {
                DriverApplication application = (DriverApplication) getApplicationContext();
                application.getAppGraph().plus(createModule()).inject(this);
                injected = true;
            }
            Map<String, String> data = remoteMessage.getData();
            String detail = data.get("data"),
                    action = data.get("action");
            dispatchAction(detail,action);
        }

    }

    private void dispatchAction(String detail,String action)
    {
        // Both entries are required; a message carrying only an action does nothing. The null
        // check also matters because switching on a null String throws.
        if (detail == null || action == null)
        {
            return;
        }
        try
        {
            // Parsing comes before the switch, so bad JSON is reported even for an action that
            // matches no case.
            JSONObject params = new JSONObject(detail);
            // Action names are matched exactly and case-sensitively, so "Cancel" falls to the
            // default and is ignored.
            switch (action)
            {
                case "accepted":
                    BookingNotifications.onAccepted(params,this,notificationManager);
                    break;
                case "continue":
                    BookingNotifications.onContinueBook(params,this,notificationManager);
                    break;
                case "wrongPax":
                    BookingNotifications.onWrongPax(params,this,notificationManager);
                    break;
                case "cancel":
                    BookingNotifications.onCancelJob(params,this,notificationManager);
                    break;
                case "complete":
                    BookingNotifications.onCompleteCC(params,this,notificationManager);
                    break;
                case "newInboxDrv":
                    BookingNotifications.handelPushNewInbox(params,this,notificationManager);
                    break;
                case "assignedJob":
                    BookingNotifications.onAssignedJob(params,this,notificationManager);
                    break;
                case "flightNotification":
                    BookingNotifications.onNotificationFlight(params, this, notificationManager);
                    break;
                case "incident":
                    BookingNotifications.onIncident(params,this,notificationManager);
                    break;
                default:break;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the module that extends the app graph so it can inject this service.
     */
    protected Object createModule()
    {
        return new NotificationServiceModel();
    }

    @dagger.Module(addsTo = ActivityModule.class, injects =
    { NotificationService.class })
    public static class NotificationServiceModel implements BaseModule
    {
    }
}

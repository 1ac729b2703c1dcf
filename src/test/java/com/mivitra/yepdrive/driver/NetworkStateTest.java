package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

/**
 * The network label of the main screen's one status strip follows the connectivity broadcast each screen
 * registers for; and QUPService's connection notification (QUpNotificationManager).
 */
public class NetworkStateTest extends AppHostTest {

    @Test
    public void theNetworkLabelFollowsTheNetworkGoingOffAndOn() throws Exception {
        signedInWithCar();
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("3G: Strong"), 5000));

        host.network(false);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("3G: Disconnected"), 5000));
        // The main screen shows one status strip, the current one.
        assertEquals(1, host.visibleTexts().stream().filter(text -> text.startsWith("3G: ")).count());

        host.network(true);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("3G: Strong"), 5000));

        // With the app in the background, the lost link to the dispatch server is notified until it is back.
        host.front().pause().stop();
        server.stop();
        assertTrue(host.runUntil(() -> connectionNotice() != null, 10000));
        assertEquals("channel_01", connectionNotice().getChannelId());
        assertEquals(host.app.getString(R.string.no_connection), connectionNotice().extras.getString(Notification.EXTRA_TEXT));
        server.start();
        assertTrue(host.runUntil(() -> connectionNotice() == null, 20000));
    }

    private Notification connectionNotice() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("direct_tag", 7568);
    }
}

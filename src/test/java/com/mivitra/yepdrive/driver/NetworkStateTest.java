package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 65: the status bar's network label follows the connectivity broadcast each screen registers for. */
public class NetworkStateTest extends AppHostTest {

    @Test
    public void theNetworkLabelFollowsTheNetworkGoingOffAndOn() throws Exception {
        signIn();
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("3G: Strong"), 5000));

        host.network(false);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("3G: Disconnected"), 5000));

        host.network(true);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("3G: Strong"), 5000));
    }
}

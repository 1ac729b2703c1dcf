/*
 * Signs a driver in and stops the test server, expecting the app to show a connecting or
 * no-connection state while the server counts the driver offline; then it restarts the server and
 * waits for the driver to be online again.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;

import org.junit.Test;

/** The server going away shows the disconnected state; the service registers again when it is back. */
public class ConnectionLostTest extends AppHostTest {

    @Test
    public void serverGoneShowsTheDisconnectedStateAndReconnectsWhenBack() throws Exception {
        assertTrue(signIn() instanceof AgreementActivity);
        assertTrue(server.isDriverOnline("drv-1"));

        server.stop();
        assertTrue(host.runUntil(() -> shows(R.string.connecting) || shows(R.string.no_connection), 10000));
        assertFalse(server.isDriverOnline("drv-1"));

        server.start();
        assertTrue(host.runUntil(() -> server.isDriverOnline("drv-1"), 20000));
    }
}

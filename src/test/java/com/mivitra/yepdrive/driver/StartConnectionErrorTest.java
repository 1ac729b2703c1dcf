/*
 * Starts the app with a saved fleet and a server address nothing answers on, and expects the
 * connection error. It then points the settings at the stub server and presses Try again, which
 * must go on to sign-in.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** With the server out of reach the start offers Try again, which goes on once it answers. */
public class StartConnectionErrorTest extends AppHostTest {

    @Test
    public void unreachableServerOffersTryAgain() throws Exception {
        settings().addFleetCode("cityfleet");
        // Nothing listens on port 1 of the loopback address, so the start fails to connect.
        settings().setServerApi("http://127.0.0.1:1");
        start();
        assertTrue(shows(R.string.error_connection));

        // The address is fixed before the retry, so the Try again request reaches the stub server.
        settings().setServerApi(server.getHttpUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof SignInActivity, 10000));
    }
}

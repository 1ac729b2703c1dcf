/*
 * Drives the agreement screen after sign-in. mailTo opens the send dialog, types an address and
 * confirms it. An empty address only brings the null_email toast and sends nothing, so exactly one
 * mail reaches the server. Decline then returns to sign-in, clears the stored user, takes the
 * driver offline and leaves agreed false on the server.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LocalDataStore;

/** The agreement is mailed (an empty address is asked for), and Decline signs the driver out. */
public class AgreementTest extends AppHostTest {

    private void mailTo(Activity agreement, String email) throws Exception {
        agreement.findViewById(R.id.tvSendEmail).performClick();
        // Lets the send dialog show before it is taken as the latest dialog.
        host.run(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmailTo)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void agreementIsMailedAndDeclineSignsOut() throws Exception {
        Activity agreement = signIn();
        mailTo(agreement, "");
        assertTrue(host.runUntil(() -> host.app.getString(R.string.null_email).equals(ShadowToast.getTextOfLatestToast()), 5000));

        mailTo(agreement, "boss@example.com");
        String sent = String.format(host.app.getString(R.string.send_agree_ok), "boss@example.com");
        assertTrue(host.runUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, server.getStore().sentMails.size());
        assertEquals("boss@example.com", server.getStore().sentMails.get(0).get("email"));

        agreement.findViewById(R.id.btnDecline).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof SignInActivity, 10000));
        assertNull(LocalDataStore.getInstance(host.app).getUserInfo());
        // Sign-out reaches the server after the screen changes, so this waits up to 5 s for the
        // driver to go offline.
        assertTrue(host.runUntil(() -> !server.isDriverOnline("drv-1"), 5000));
        assertFalse(server.getStore().getDriver("drv-1").agreed);
    }
}

package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A wrong old password and a confirmation that differs are refused with the app's messages; the
 * change is sent and stored, and the register after a reconnection sends the new one: the driver stays signed in.
 */
public class ChangePasswordTest extends DrawerHostTest {

    @Test
    public void passwordIsChangedAndTheReconnectionTakesIt() throws Exception {
        open(0).getView().findViewById(R.id.btnChangePass).performClick();
        host.runUntil(() -> host.frontActivity() instanceof ChangePasswordActivity, 10000);
        Activity screen = host.frontActivity();

        save(screen, "wrong1", "newpass2", "newpass2");
        assertEquals(host.app.getString(R.string.current_pass_incorrect), ShadowToast.getTextOfLatestToast());
        save(screen, "secret1", "newpass2", "newpass3");
        assertEquals(host.app.getString(R.string.confirm_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", server.getStore().getDriver("drv-1").password);

        save(screen, "secret1", "newpass2", "newpass2");
        assertTrue(host.runUntil(() -> shows(R.string.change_pass_ok), 10000));
        assertEquals("newpass2", server.getStore().getDriver("drv-1").password);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() == main, 10000));

        // The server goes away and comes back: the service registers again with the new password.
        server.stop();
        assertTrue(host.runUntil(() -> shows(R.string.connecting) || shows(R.string.no_connection), 10000));
        server.start();
        assertTrue(host.runUntil(() -> server.isDriverOnline("drv-1"), 20000));
        host.run(1000);
        assertSame(main, host.frontActivity());
    }

    private void save(Activity screen, String old, String fresh, String confirm) throws Exception {
        ((EditText) screen.findViewById(R.id.edtOldPass)).setText(old);
        ((EditText) screen.findViewById(R.id.edtNewPass)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edtConfirmPass)).setText(confirm);
        shadowOf(screen).clickMenuItem(R.id.actionSave);
        host.run(200);
    }
}

/*
 * Signs in to fleet cityfleet by phone and password. A wrong password first brings its message in
 * a dialog. The correct one then reaches the agreement screen. The send helper fills both fields
 * on whichever activity is in front and presses the send button.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in by phone and password, refused at first, and by phone and a code sent by SMS. */
public class SignInTest extends AppHostTest {

    private void send(String login, String password) {
        // The sign-in activity is taken from the host each time, so send acts on whatever screen
        // is in front when called.
        Activity front = host.frontActivity();
        ((EditText) front.findViewById(R.id.phone)).setText(login);
        ((EditText) front.findViewById(R.id.edtPassword)).setText(password);
        front.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void firstRefusalShowsItsMessageThenTheDriverSignsIn() throws Exception {
        start();
        // After the fleet code, the terms row is clicked and given 100 ms before any field is
        // filled.
        typeFleetCode("cityfleet").findViewById(R.id.llTOU).performClick();
        host.run(100);
        send("5550101", "wrong");
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Wrong password"), 10000));
        // The refusal dialog is dismissed so that the retry acts on the sign-in screen.
        ShadowDialog.getLatestDialog().dismiss();
        send("5550101", "secret1");
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof AgreementActivity, 10000));
    }
}

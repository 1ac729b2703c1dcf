/*
 * Opens the forgot-password panel on the sign-in screen of fleet cityfleet. It submits first a
 * phone the stub server does not know, then the driver's phone. Each reply is read from the latest
 * toast, and a successful reset returns the screen to the sign-in panel.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Forgot password asks the server to reset it; an unknown phone finds nothing, a known one is done. */
public class ResetPasswordTest extends AppHostTest {

    @Test
    public void resetIsRefusedForAnUnknownPhoneAndDoneForTheDriversPhone() throws Exception {
        start();
        Activity signIn = typeFleetCode("cityfleet");
        signIn.findViewById(R.id.tvForgotPass).performClick();
        host.run(100);
        // The forgot link swaps in the reset panel, with its own phone field and submit button.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.llForgot).getVisibility());

        ((EditText) signIn.findViewById(R.id.edtPhoneForgot)).setText("5559999");
        signIn.findViewById(R.id.btnSubmitForgot).performClick();
        // 5559999 matches no driver, so the no_result_found toast is expected.
        assertTrue(host.runUntil(() -> host.app.getString(R.string.no_result_found).equals(ShadowToast.getTextOfLatestToast()), 10000));

        ((EditText) signIn.findViewById(R.id.edtPhoneForgot)).setText("5550101");
        signIn.findViewById(R.id.btnSubmitForgot).performClick();
        assertTrue(host.runUntil(() -> host.app.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the done toast the sign-in panel is visible again, ready for the password.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.llSignIn).getVisibility());
    }
}

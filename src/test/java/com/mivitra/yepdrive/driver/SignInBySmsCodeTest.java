/*
 * Signs in on fleet metrofleet, which verifies by SMS code instead of password. A wrong code must
 * bring its message. The real code is then read from the stub server and delivered as a simulated
 * incoming SMS broadcast. The app must fill the code field from it and sign in to the agreement
 * screen. smsPdu builds the raw message bytes the broadcast carries.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a fleet that verifies by SMS code, the phone number brings the code field; a wrong
 * code is refused with its message; the SMS with the code fills the field and the driver signs in.
 */
public class SignInBySmsCodeTest extends AppHostTest {

    @Test
    public void wrongCodeIsRefusedThenTheCodeReadFromTheSmsSignsIn() throws Exception {
        start();
        Activity signIn = typeFleetCode("metrofleet");
        signIn.findViewById(R.id.llTOU).performClick();
        host.run(100);
        EditText code = signIn.findViewById(R.id.edtVerifyCode);
        // This fleet hides the password field.
        assertEquals(View.GONE, signIn.findViewById(R.id.edtPassword).getVisibility());
        ((EditText) signIn.findViewById(R.id.phone)).setText("5550303");
        signIn.findViewById(R.id.btn_send).performClick();
        // Sending the phone number makes the code field appear once the server replies.
        assertTrue(host.runUntil(() -> code.getVisibility() == View.VISIBLE, 10000));

        code.setText("1234");
        host.run(100);
        signIn.findViewById(R.id.btn_send).performClick();
        // The refusal is shown as a dialog, which is dismissed before the next step.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Wrong code"), 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // The code the stub server issued to drv-3, the driver with phone 5550303.
        String sent = server.getStore().getDriver("drv-3").smsCode;
        // The extra key "pdus" with an array of byte arrays is the form the platform uses for an
        // incoming SMS.
        host.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("Your code is " + sent)}));
        assertTrue(host.runUntil(() -> code.getText().toString().equals(sent), 5000));
        signIn.findViewById(R.id.btn_send).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof AgreementActivity, 10000));
    }

    /** A GSM SMS-DELIVER PDU from +155500000 with the text in the 7-bit alphabet (ASCII letters, digits, space). */
    private static byte[] smsPdu(String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        // These header bytes are written unchanged ahead of the text.
        int[] head = {0x00, 0x04, 0x09, 0x91, 0x51, 0x55, 0x05, 0x00, 0xf0, 0x00, 0x00, 0x62, 0x21, 0x81, 0x21, 0x43, 0x00, 0x00};
        for (int b : head) {
            pdu.write(b);
        }
        // For 7-bit text the length field counts characters, not bytes, so text.length() is used
        // here.
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            // Each character's low 7 bits go in above the bits still pending, and whole bytes are
            // emitted low first. For "Yo": 0x59 | 0x6f<<7 = 0x37D9; 0xD9 is written, and 0x37
            // stays with 6 bits pending.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Flushes any leftover bits as a final byte. Eight characters fill exactly 7 bytes and
        // leave nothing to flush.
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        return pdu.toByteArray();
    }
}

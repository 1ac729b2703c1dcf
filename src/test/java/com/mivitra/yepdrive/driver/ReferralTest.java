/*
 * Drives one long run through the referral screens against the stub dispatch server. It first adds
 * a driver whose code DORA2020 will clash, and grants storage access for the image save. It then
 * steps through showing and copying the code, two edits, saving and sharing, the referee history,
 * and the referral earnings report and its mail. Each step polls host.runUntil before the next,
 * because replies arrive asynchronously. The helpers editCode and toastIs are shared by the edit
 * steps.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.referral.ReferralHistoryActivity;
import com.mivitra.taxidriver.client.feature.referral.ReferralReportActivity;
import com.mivitra.taxidriver.client.feature.referral.ReferralReportDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The referral code (copy, QR, a taken code refused, one edit, then no more; save
 * and share), the referees, and the referral earnings report with its e-mail.
 */
public class ReferralTest extends AccountScreensTest {

    @Test
    public void codeHistoryAndEarnings() throws Exception {
        // The report server is pointed at the stub's HTTP address, so the report and its mail
        // reach the same store the test reads later.
        settings().setServerReport(server.getHttpUrl());
        FleetStore.Driver dora = new FleetStore.Driver("drv-9", "cityfleet");
        dora.referralCode = "DORA2020";
        server.getStore().addDriver(dora);
        // Granted before the screen opens, because the later save step writes the QR image to
        // storage.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = openFromDrawer(signedInWithCar(), R.string.menu_referral);

        // The code, copied, as a QR image.
        EditText code = main.findViewById(R.id.edtCode);
        assertEquals("ANNA1001", code.getText().toString());
        // This only proves the QR view holds a bitmap; its content is not checked.
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.imvQRCode)).getDrawable()).getBitmap());
        main.findViewById(R.id.tvCopy).performClick();
        // The short run lets the click handler place the text on the clipboard before it is read
        // back.
        host.run(50);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ANNA1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A code another driver has is refused; the next one is taken, and the code can't be edited again.
        editCode(main, "DORA2020");
        // DORA2020 already belongs to drv-9, so this save must be refused with the
        // referral_code_exits toast.
        assertTrue(host.runUntil(() -> toastIs(R.string.referral_code_exits), 10000));
        editCode(main, "ANNA2020");
        assertTrue(host.runUntil(() -> toastIs(R.string.edit_referral_ok), 10000));
        // The accepted code is checked in the server store, not on the screen.
        assertEquals("ANNA2020", server.getStore().getDriver("drv-1").referralCode);
        // After one accepted edit the edit control is hidden, so no further change can be started.
        assertEquals(View.GONE, main.findViewById(R.id.tvEditCode).getVisibility());

        // Saved as an image, and shared with the server's text.
        main.findViewById(R.id.btnSave).performClick();
        assertTrue(host.runUntil(() -> toastIs(R.string.saved_image), 10000));
        // Lets the save finish its work before the share click.
        host.run(50);
        main.findViewById(R.id.tvShare).performClick();
        Intent chooser = null;
        // The chooser starts asynchronously. The loop idles the main looper and sleeps 20 ms, up
        // to 200 times (about 4 s). If no activity starts, chooser stays null and the next line
        // throws.
        for (int i = 0; i < 200 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(host.app).getNextStartedActivity();
            Thread.sleep(20);
        }
        // The chooser wraps the real share intent in EXTRA_INTENT. Its text must hold the edited
        // code and the server's RIDE5 text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ANNA2020"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("RIDE5"));

        // The referees, one of whom has ridden.
        shadowOf(main).clickMenuItem(R.id.action_history);
        // This waits for both the activity switch and a filled list, because the referees load
        // after the screen opens.
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof ReferralHistoryActivity
                && ((ListView) host.frontActivity().findViewById(R.id.lvReferee)).getCount() == 2, 10000));
        host.frontActivity().findViewById(R.id.ivInfo).performClick();
        // The info dialog counts one active referee out of the two listed.
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvActiveNo)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        host.frontActivity().onBackPressed();

        // Today's earnings from the referred passenger's trip, then mailed.
        assertTrue(host.runUntil(() -> host.frontActivity() == main, 10000));
        openFromDrawer(main, R.string.menuReport);
        main.findViewById(R.id.tvReferral).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof ReferralReportActivity, 10000));
        host.frontActivity().findViewById(R.id.btnViewReport).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof ReferralReportDetailActivity, 10000));
        Activity detail = host.frontActivity();
        assertEquals(1, ((ListView) detail.findViewById(R.id.lvAllReport)).getCount());
        // The referral report shows the 2.00 earning without a currency sign.
        assertEquals("2.00", ((TextView) detail.findViewById(R.id.tvReferralEarningAll)).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.action_email);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmailTo)).setText("anna@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> server.getStore().sentMails.size() == 1, 10000));
        // Type 5 marks the referral report mail. It must carry the edited code, not the original
        // ANNA1001.
        assertEquals(5, server.getStore().sentMails.get(0).get("type"));
        assertEquals("ANNA2020", server.getStore().sentMails.get(0).get("referralCode"));
        assertTrue(host.runUntil(() -> host.app.getString(R.string.send_report_ok, "anna@example.com")
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * Opens the editor only when the save control is hidden, so the same call works both on a
     * first try and when the editor is still open. It does not wait for the server; callers poll
     * for the toast.
     */
    private void editCode(Activity main, String text) throws Exception {
        if (main.findViewById(R.id.tvSave).getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.tvEditCode).performClick();
            host.run(50);
        }
        ((EditText) main.findViewById(R.id.edtCode)).setText(text);
        main.findViewById(R.id.tvSave).performClick();
        host.run(50);
    }

    private boolean toastIs(int text) {
        // The resource string is the receiver of equals, so a missing toast (null) gives false and
        // the poll keeps waiting.
        return host.app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }
}

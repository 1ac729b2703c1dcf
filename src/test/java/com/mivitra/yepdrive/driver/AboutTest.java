/*
 * Checks the About page, opened from the drawer host: the version line and support address, an
 * e-mail tap that starts a chooser around a mail intent, a phone tap that starts a direct call,
 * and both links in the terms line, each opening TermOfUseActivity whose WebView address must
 * match a link string. Between the two links the terms screen is closed and the test waits for the
 * main screen again, so the second link opens a new terms screen.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;

import org.junit.Test;

/** About shows the version, support e-mail and phone (a call), terms and privacy pages. */
public class AboutTest extends DrawerHostTest {

    @Test
    public void aboutShowsVersionSupportTermsAndPrivacy() throws Exception {
        // The permission is granted before the page is opened because the phone tap is expected to
        // start ACTION_CALL itself.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        View about = open(7).getView();
        // The version line is the app_version label plus a fixed version and build suffix, joined
        // by one space.
        assertEquals(host.app.getString(R.string.app_version) + " 4.6.2801 (R11015)",
                ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals("support@taxidriver.example", ((TextView) about.findViewById(R.id.tvEmailSupport)).getText().toString().trim());

        about.findViewById(R.id.tvEmailSupport).performClick();
        // The e-mail tap starts a chooser, so the mail intent is read from its EXTRA_INTENT extra.
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@taxidriver.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(View.VISIBLE, about.findViewById(R.id.llContainPhone).getVisibility());
        host.run(100);
        about.findViewById(R.id.tvPhoneSupport).performClick();
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected data keeps a space after "tel:" exactly as the page builds it.
        assertEquals("tel: " + host.app.getString(R.string.phone_support), call.getData().toString());

        assertEquals(host.app.getString(R.string.link_term), openLink(about, R.string.term_under));
        // The terms screen must be gone, and the main screen in front, before the second link is
        // tapped; otherwise openLink's wait would pass on the old terms screen.
        host.frontActivity().finish();
        host.runUntil(() -> host.frontActivity() == main, 10000);
        assertEquals(host.app.getString(R.string.link_privacy), openLink(about, R.string.privacy));
    }

    /** Taps the link with this text in the terms line; returns the page the terms screen loads. */
    private String openLink(View about, int text) throws Exception {
        TextView terms = about.findViewById(R.id.txtTermsOfUsea);
        Spanned line = (Spanned) terms.getText();
        // The link is found by the offset of its text in the spanned terms line, and the
        // ClickableSpan covering that text's first character is clicked.
        int start = line.toString().indexOf(host.app.getString(text));
        line.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(terms);
        // Waits up to 10 s for the terms screen, then reads the address its WebView loaded last.
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof TermOfUseActivity, 10000));
        return shadowOf((WebView) host.frontActivity().findViewById(R.id.wvTermOfUse)).getLastLoadedUrl();
    }
}

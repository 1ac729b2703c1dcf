/*
 * Checks three notices on the home screen of a fleet whose settings turn on banner ads and a
 * driver deposit. The test sets the server's fleet and plants a stale token before home() opens
 * the screen, because the screen reads both on the way in. The token is then renewed, the banner
 * is clicked, rotated and closed, and the low-deposit prompt leads to the credit screen.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;

import java.util.Collections;

import org.junit.Test;

/**
 * An expired access token is renewed over HTTP, the fleet's banner
 * overlay shows, offers its action and rotates, and a low deposit is told with a way to the credit screen.
 */
public class HomeNoticesTest extends MainScreenHostTest {

    @Test
    public void tokenBannersAndLowDeposit() throws Exception {
        FleetStore.Fleet fleet = server.getStore().getFleet("cityfleet");
        fleet.settings.put("generalSetting", Collections.singletonMap("addBannerAds", true));
        fleet.settings.put("driverDeposit", true);
        // The fleet is fetched again by id and is given a minimum deposit of 100.
        server.getStore().getFleet("cityfleet").minimumDeposit = 100;
        // The planted token's expiry lies 1000 ms in the past, so the app must renew it.
        settings().addAccessToken("expired", System.currentTimeMillis() - 1000);
        home();

        // Renewal counts only if the new token is also among drv-1's tokens on the server.
        assertTrue(host.runUntil(() -> !settings().isAccessTokenExpired(), 5000));
        assertTrue(server.getStore().getDriver("drv-1").accessTokens.contains(settings().getAccessToken()));

        ImageView banner = (ImageView) view(R.id.imvAds);
        assertTrue(host.runUntil(() -> banner.getDrawable() != null, 5000));
        banner.performClick();
        // Clicking the banner starts a view intent; the shadow hands back the last activity the
        // app started.
        Intent offered = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offered.getAction());
        assertEquals("http://fuel.example.com", offered.getDataString());
        Drawable first = banner.getDrawable();
        // Rotation is detected by object identity: the test waits up to 7 s for a different
        // drawable than the first.
        assertTrue(host.runUntil(() -> banner.getDrawable() != first, 7000));
        view(R.id.btnClose).performClick();
        // The close button hides the banner's grandparent, the container that holds both banner
        // and button.
        assertEquals(View.GONE, ((View) banner.getParent().getParent()).getVisibility());

        // The low-deposit text is matched in full, with "$18.00" filled into the string resource.
        waitFor(host.app.getString(R.string.cash_run_out, "$18.00"));
        yes();
        assertTrue(host.runUntil(() -> content() instanceof CreditFragment, 5000));
    }
}

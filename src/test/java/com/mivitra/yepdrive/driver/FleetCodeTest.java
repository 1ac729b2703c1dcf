package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import org.junit.Test;

/**
 * A fleet code that the server knows is stored and opens sign-in; then its user-name driver
 * signs in, and the home screen renews the access token by the phone that the register reply gave.
 */
public class FleetCodeTest extends AppHostTest {

    @Test
    public void knownFleetCodeOpensSignInAndItsUserNameDriverGetsAnAccessToken() throws Exception {
        start();
        Activity signIn = typeFleetCode("airportfleet");
        assertTrue(signIn instanceof SignInActivity);
        assertEquals("airportfleet", settings().getFleetId());
        assertEquals(1, settings().getRegBy());

        assertTrue(signIn(signIn, "ben", "any1"));
        host.frontActivity().findViewById(R.id.btnAgree).performClick();
        assertTrue(host.runUntil(() -> !settings().isAccessTokenExpired(), 10000));
        assertTrue(server.getStore().getDriver("drv-2").accessTokens.contains(settings().getAccessToken()));
    }
}

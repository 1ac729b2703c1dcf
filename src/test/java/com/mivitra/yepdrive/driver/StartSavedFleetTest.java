package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import org.junit.Test;

/** A saved fleet is checked over HTTP, its settings stored, and sign-in asks for the password. */
public class StartSavedFleetTest extends AppHostTest {

    @Test
    public void savedFleetIsCheckedOverHttpBeforeSignIn() throws Exception {
        settings().addFleetCode("cityfleet");
        Activity front = start();
        assertTrue(front instanceof SignInActivity);
        assertTrue(front.getIntent().getBooleanExtra("password", false));
        assertTrue(settings().isPasswordRequire());
    }
}

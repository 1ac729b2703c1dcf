package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import org.junit.Test;

/** A saved fleet that the server does not know stops the start with the app's message. */
public class StartFleetRefusedTest extends AppHostTest {

    @Test
    public void unknownSavedFleetIsRefused() throws Exception {
        settings().addFleetCode("nofleet");
        assertTrue(start() instanceof SplashActivity);
        assertTrue(shows(R.string.error_input_fleet_code_invalid));
    }
}

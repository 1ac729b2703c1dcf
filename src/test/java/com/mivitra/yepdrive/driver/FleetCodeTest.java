package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import org.junit.Test;

/** Job 2: a fleet code that the server knows is stored and opens sign-in. */
public class FleetCodeTest extends AppHostTest {

    @Test
    public void knownFleetCodeOpensSignIn() throws Exception {
        start();
        assertTrue(typeFleetCode("airportfleet") instanceof SignInActivity);
        assertEquals("airportfleet", settings().getFleetId());
        assertEquals(1, settings().getRegBy());
    }
}

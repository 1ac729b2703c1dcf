package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;

import org.junit.Test;

/** A new install starts the service, whose register is refused, and goes on to the fleet code. */
public class StartNewInstallTest extends AppHostTest {

    @Test
    public void newInstallRegistersOverTheSocketAndGoesOnToFleetCode() throws Exception {
        assertTrue(start() instanceof FleetCodeActivity);
    }
}

package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.server.DispatchServer;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;

import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import org.junit.Test;

/** A signed-in driver's next start registers with the stored driver and follows the reply's code, or signs in again when the fleet's password rule changed. */
public class StartReturningDriverTest extends AppHostTest {

    @Test
    public void storedDriverIsRegisteredAndPicksACarOrHearsOfMaintenance() throws Exception {
        assertTrue(signIn() instanceof AgreementActivity);

        host.launch();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof SelectCarActivity, 10000));

        server.setAvailability(DispatchServer.Availability.MAINTENANCE);
        host.launch();
        assertTrue(host.runUntil(() -> shows(R.string.server_maintenance), 10000));

        // Once the fleet stops asking for a password, the next start asks the driver to sign in again.
        server.getStore().getFleet("cityfleet").passwordRequired = false;
        host.launch();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof SignInActivity, 10000));
    }
}

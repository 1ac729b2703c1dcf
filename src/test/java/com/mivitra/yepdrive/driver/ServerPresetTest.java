/*
 * Starts a second stub server with sample data next to the test's own. It checks that the saved
 * preset shows the default socket address in a locked field. It then chooses Custom, points both
 * fields at the second server and signs in. The test expects the driver online only there, with
 * its API address stored in settings.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.mivitra.stubs.server.DispatchServer;
import com.mivitra.stubs.server.FleetStore;

import org.junit.Test;

/** Saved shows the stored servers; Custom servers are stored and the sign-in goes to them. */
public class ServerPresetTest extends AppHostTest {

    @Test
    public void customServersAreStoredAndSignInGoesThere() throws Exception {
        DispatchServer other = new DispatchServer(FleetStore.withSampleData(), 0, 0);
        other.start();
        // The second server is stopped in finally, so it does not outlive a failed assertion.
        try {
            start();
            Activity signIn = typeFleetCode("cityfleet");
            EditText serverField = signIn.findViewById(R.id.edtServer);
            EditText apiField = signIn.findViewById(R.id.edtServerApi);
            assertEquals(server.getSocketUrl(), serverField.getText().toString());
            // With the saved preset the address field is shown but cannot be edited.
            assertFalse(serverField.isEnabled());

            // Choosing Custom lets both address fields be filled.
            signIn.findViewById(R.id.rbServerCustom).performClick();
            serverField.setText(other.getSocketUrl());
            apiField.setText(other.getHttpUrl());
            assertTrue(signIn(signIn, "5550101", "secret1"));
            assertTrue(other.isDriverOnline("drv-1"));
            // Only the custom server sees the driver, which proves sign-in did not use the
            // default.
            assertFalse(server.isDriverOnline("drv-1"));
            assertEquals(other.getHttpUrl(), settings().getServerApi());
        } finally {
            other.stop();
        }
    }
}

/*
 * Types an unknown and then an inactive fleet code, checking that each keeps the fleet code screen
 * with its own toast and that no fleet id reaches the settings.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Unknown and inactive fleet codes are refused with the app's messages, and nothing is stored. */
public class FleetCodeRefusedTest extends AppHostTest {

    @Test
    public void unknownAndInactiveFleetCodesAreRefused() throws Exception {
        start();
        assertTrue(typeFleetCode("nofleet") instanceof FleetCodeActivity);
        assertEquals(host.app.getString(R.string.error_input_fleet_code_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(typeFleetCode("closedfleet") instanceof FleetCodeActivity);
        assertEquals(host.app.getString(R.string.fleet_inactive), ShadowToast.getTextOfLatestToast());
        // The stored fleet id is still empty after both refusals.
        assertEquals("", settings().getFleetId());
    }
}

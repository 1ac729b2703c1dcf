/*
 * Checks that the referral screen refuses a second code change. The stub server's record for drv-1
 * is marked as already edited after the screen opens. The test then tries to save a new code and
 * expects three things: the stored code is unchanged, the save is acknowledged, and the edit and
 * save controls are hidden.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mivitra.stubs.server.FleetStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A code already changed once (on the driver's other phone) can't be changed again. */
public class ReferralCodeChangedTest extends AccountScreensTest {

    @Test
    public void aSecondChangeIsRefused() throws Exception {
        Activity main = openFromDrawer(signedInWithCar(), R.string.menu_referral);
        FleetStore.Driver anna = server.getStore().getDriver("drv-1");
        anna.referralCode = "ANNA3030";
        // The flag is set on the stub server's record, not on the screen, so the refusal can only
        // reach the app through the save request.
        anna.referralCodeEdited = true;

        main.findViewById(R.id.tvEditCode).performClick();
        host.run(50);
        ((EditText) main.findViewById(R.id.edtCode)).setText("ANNA2020");
        main.findViewById(R.id.tvSave).performClick();
        // The expected toast is referral_updated, not an error, even though the next check
        // requires the stored code to remain ANNA3030.
        assertTrue(host.runUntil(() -> host.app.getString(R.string.referral_updated)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("ANNA3030", anna.referralCode);
        assertEquals(View.GONE, main.findViewById(R.id.tvEditCode).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvSave).getVisibility());
    }
}

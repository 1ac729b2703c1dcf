package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;

import org.junit.Test;

/**
 * A server revision newer than the app's offers the update ("No thanks" goes on to the main
 * screen and is not asked again); an older one offers none; register code 7 forces the update.
 */
public class UpdateTest extends AppHostTest {

    @Test
    public void newerRevisionOffersTheUpdateAndCode7ForcesIt() throws Exception {
        Activity main = signedInWithCar();
        server.setCurrentRevision("4.5.9999");
        main = relaunchUntilMain(main);

        server.setCurrentRevision("4.7.0");
        host.launch();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof UpdateActivity, 20000));
        Activity update = host.frontActivity();
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_remind).getVisibility());
        update.findViewById(R.id.btn_no).performClick();
        final Activity before = main;
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity && host.frontActivity() != before, 20000));
        main = relaunchUntilMain(host.frontActivity());

        server.setMinimumRevision("4.7.0");
        host.launch();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof UpdateActivity, 20000));
        update = host.frontActivity();
        assertEquals(View.GONE, update.findViewById(R.id.btn_remind).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.btn_no).getVisibility());
        assertEquals(host.app.getString(R.string.inform_force_update), ((TextView) update.findViewById(R.id.txtUpdate)).getText().toString());
        update.findViewById(R.id.btn_update_now).performClick();
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals("market://details?id=" + host.app.getPackageName(), store.getDataString());
    }

    /** Starts the app again; it registers and goes straight on to a new main screen. */
    private Activity relaunchUntilMain(Activity previous) throws Exception {
        host.launch();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity && host.frontActivity() != previous, 20000));
        return host.frontActivity();
    }
}

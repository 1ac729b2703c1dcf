/*
 * Accepts an offered trip at its pickup point, taps Call on the pickup page, and expects the
 * dialog to show the fleet's masked number. Confirming the dialog must start ACTION_CALL to that
 * number, not to the passenger's own phone.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * On the pickup page the fleet's masking line comes from getMaskedPhoneNumber, in place of
 * the passenger's own number, and Call dials it.
 */
public class CallPassengerTest extends AppHostTest {

    @Test
    public void driverCallsThePassengerOnTheMaskedNumber() throws Exception {
        signedInWithCar();
        // The device is placed at the offer's pickup coordinates.
        locate(39.8050, -89.6500);
        offer();
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        // CALL_PHONE is granted after the job is accepted and before Call is tapped, so the
        // confirm leads to a call intent.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CALL_PHONE);

        tap(R.id.btnCall, false, () -> host.visibleTexts().contains("+15550900"));
        assertTrue(host.visibleTexts().contains("+15550900"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the confirmed call has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(host.frontActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().endsWith("+15550900"));
    }
}

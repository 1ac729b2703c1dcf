/*
 * Pays a dropped-off trip's receipt with a typed card. The server is first told which card number
 * needs a PIN. Each submit taps the card screen's Done item and checks the toast for the case: a
 * number differing in its last digit, an empty expiry, which also takes focus, and the past expiry
 * "0120". The valid card then brings a PIN dialog; a wrong PIN shows invalid_pin, and a second
 * submit with the right PIN reaches PaymentCompletedActivity, with the server's receipt paid by
 * Credit.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A typed card pays the receipt. A wrong number, an empty and a past expiry date are refused
 * on the card screen; the card's bank asks for the PIN, refuses a wrong one, and takes the right one.
 */
public class CardPaymentTest extends AppHostTest {

    @Test
    public void typedCardIsRefusedThenPaysAfterItsPin() throws Exception {
        droppedOff();
        FleetStore.Booking booking = offered();
        // Registers the PIN challenge for the valid number only; the number typed first differs
        // from it.
        server.getStore().setCardChallenge("4111111111111111", "PIN:1234");
        tap(R.id.btnInput, false, () -> host.frontActivity() instanceof InputCCActivity);
        Activity card = host.frontActivity();
        type(card, R.id.edtCardHolder, "Paula Rider");
        type(card, R.id.edtCardNumber, "4111111111111112");
        type(card, R.id.edtExpDate, "1230");
        type(card, R.id.edtCVV, "123");
        // The expiry field reformats typed digits: "1230" shows as "12/30".
        assertEquals("12/30", ((EditText) card.findViewById(R.id.edtExpDate)).getText().toString());
        submit(card);
        assertEquals(host.app.getString(R.string.error_card_number_invalid), ShadowToast.getTextOfLatestToast());

        type(card, R.id.edtCardNumber, "4111111111111111");
        type(card, R.id.edtExpDate, "");
        submit(card);
        assertEquals(host.app.getString(R.string.error_input_exp_date), ShadowToast.getTextOfLatestToast());
        assertTrue(card.findViewById(R.id.edtExpDate).hasFocus());

        type(card, R.id.edtExpDate, "0120");
        submit(card);
        assertEquals(host.app.getString(R.string.error_exp_date_invalid_format), ShadowToast.getTextOfLatestToast());

        type(card, R.id.edtExpDate, "1230");
        submit(card);
        // The PIN prompt is accepted under either of two strings, enter_pin or pin.
        assertTrue(host.runUntil(() -> shows(R.string.enter_pin) || host.visibleTexts().contains(host.app.getString(R.string.pin)), 5000));
        answerPin("9999");
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(host.app.getString(R.string.invalid_pin)), 5000));

        // After a wrong PIN the card is submitted again, which asks for the PIN anew; run(500)
        // lets that dialog show.
        submit(card);
        host.run(500);
        answerPin("1234");
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof PaymentCompletedActivity, 10000));
        // The server records the receipt as paid by Credit.
        assertEquals("Credit", server.getStore().getReceipt(booking.bookId).ticket.get("paidBy"));
        assertTrue(shows(R.string.you_get_paid_by_personal_card));
    }

    /**
     * Sets the field's text at once rather than by keystrokes; formatting such as the expiry slash
     * still applies.
     */
    private void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private void submit(Activity card) throws Exception {
        // The card form is sent from its Done menu item; the 300 ms run lets validation show its
        // toast or start the request.
        shadowOf(card).clickMenuItem(R.id.actionDone);
        host.run(300);
    }

    /**
     * Fills the PIN into the latest dialog's edtSMSCode field and confirms it.
     */
    private void answerPin(String pin) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtSMSCode)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }
}

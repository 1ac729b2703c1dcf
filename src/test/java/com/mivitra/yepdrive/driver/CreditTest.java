package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity;
import com.mivitra.taxidriver.client.feature.credit.TopUpActivity;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.stubs.server.FleetStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The credit balance from the drawer, a top-up (below the minimum, with the stored
 * card, with a new card, deleting a card before the chosen one) in a multi-gateway fleet, and the deposit history.
 */
public class CreditTest extends AccountScreensTest {

    @Test
    public void balanceTopUpsAndDepositHistory() throws Exception {
        server.getStore().getFleet("cityfleet").settings.put("multiGateway", true);
        Activity main = openFromDrawer(signedInWithCar(), R.string.menu_credit);
        // The balance is the sum of the deposits, $20 less a $2 deduction.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("$18.00"), 10000));

        // Below the stored minimum the app refuses; $30 goes on the stored card.
        TopUpActivity topUp = (TopUpActivity) startTopUp(main, "5");
        assertTrue(host.visibleTexts().contains("Downtown"));
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.warning_min, "$10.00")));
        assertTrue(host.frontActivity() == topUp && !dialogShows());
        // A lone decimal point is no amount: the app asks for one.
        typeAmount(topUp, ".");
        assertEquals(host.app.getString(R.string.error_input_amount), ShadowToast.getTextOfLatestToast());
        typeAmount(topUp, "30");
        assertTrue(host.runUntil(() -> dialogShows() && host.visibleTexts().contains("XXXXXXXXXXXX4242"), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() == main && shows(R.string.your_balance_updated)
                && host.visibleTexts().contains("$48.00"), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A new card pays $15 and is stored; the stored card is deleted.
        topUp = (TopUpActivity) startTopUp(main, "15");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAddNewCard).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof InputCCActivity, 10000));
        Activity card = host.frontActivity();
        ((EditText) card.findViewById(R.id.edtCardHolder)).setText("Anna Driver");
        ((EditText) card.findViewById(R.id.edtCardNumber)).setText("4111111111111111");
        ((EditText) card.findViewById(R.id.edtExpDate)).setText("12/30");
        ((EditText) card.findViewById(R.id.edtCVV)).setText("123");
        shadowOf(card).clickMenuItem(R.id.actionDone);
        assertTrue(host.runUntil(() -> host.frontActivity() == main && host.visibleTexts().contains("$63.00"), 10000));
        assertEquals(1, server.getStore().cardsOf("drv-1").size());
        assertEquals("XXXXXXXXXXXX1111", server.getStore().cardsOf("drv-1").get(0).cardMask);

        // With a second card chosen, deleting the first still pays $10 with the chosen one.
        FleetStore.Card other = new FleetStore.Card("tok-anna-2", "drv-1");
        other.cardType = "MasterCard";
        other.cardMask = "XXXXXXXXXXXX4444";
        other.gateway = server.getStore().cardsOf("drv-1").get(0).gateway;
        server.getStore().addCard(other);
        startTopUp(main, "10");
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.lvCards);
        cards.performItemClick(cards.getChildAt(1), 1, cards.getItemIdAtPosition(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() == main && host.visibleTexts().contains("$73.00"), 10000));
        assertEquals("XXXXXXXXXXXX4444", server.getStore().cardsOf("drv-1").get(0).cardMask);

        // The history lists the three top-ups first.
        shadowOf(main).clickMenuItem(R.id.action_history);
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof CreditHistoryActivity
                && ((ListView) host.frontActivity().findViewById(R.id.lvTransaction)).getCount() == 5, 10000));
        assertTrue(host.visibleTexts().contains("$15.00"));
        assertTrue(host.visibleTexts().contains("$30.00"));
    }

    private Activity startTopUp(Activity main, String amount) throws Exception {
        main.findViewById(R.id.btnTopUp).performClick();
        host.runUntil(() -> host.frontActivity() instanceof TopUpActivity && !dialogShows(), 10000);
        Activity topUp = host.frontActivity();
        typeAmount(topUp, amount);
        return topUp;
    }

    private void typeAmount(Activity topUp, String amount) throws Exception {
        ((EditText) topUp.findViewById(R.id.edtAmount)).setText(amount);
        topUp.findViewById(R.id.btnNext).performClick();
        host.run(1000);
    }
}

/*
 * Opens the Receipts screen from the drawer's Report entry and checks paging and mailing. A first
 * page of 20 rows arrives, with the server's newest receipt shown near the top. Selecting the last
 * row makes the adapter grow to 21. The top receipt's detail shows the passenger. Mailing it with
 * an empty address gives the email_first toast, and a filled-in address is recorded on the
 * server's receipt and confirmed by toast.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MenuAdapter;

/**
 * The driver's receipts (Report, Receipts) come a page at a time, newest first;
 * a receipt's detail shows its breakdown and mails it, an empty address getting the app's message.
 */
public class ReceiptsTest extends AppHostTest {

    @Test
    public void receiptsArePagedAndOneIsMailed() throws Exception {
        Activity main = signedInWithCar();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // As in the drawer menu, Report is found by id 4 and clicked through the adapter's own row
        // view.
        int report = ((MenuAdapter) drawer.getAdapter()).getPositionById(4);
        drawer.performItemClick(drawer.getAdapter().getView(report, null, drawer), report, report);
        host.run(500);
        main.findViewById(R.id.tvReceipt).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof ReceiptActivity, 5000));
        Activity receipts = host.frontActivity();
        ListView list = receipts.findViewById(R.id.lvReceipts);
        // The first page holds 20 receipts.
        assertTrue(host.runUntil(() -> list.getCount() == 20, 5000));
        String newest = server.getStore().listReceipts("drv-1").get(0).bookId;
        // The second visible text carries the newest booking id, so the list starts newest first.
        assertTrue(host.visibleTexts().get(1).contains(newest));

        // Selecting the last of the 20 rows makes the list ask for more, after which the adapter
        // holds 21 items.
        list.setSelection(19);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 21, 5000));

        // The top row opens the newest receipt's detail, whose passenger is Past Rider 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof ReceiptDetailActivity, 5000));
        Activity detail = host.frontActivity();
        assertTrue(host.visibleTexts().contains("Past Rider 1"));
        shadowOf(detail).clickMenuItem(R.id.action_email_receipt);
        host.run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        assertEquals(host.app.getString(R.string.email_first), ShadowToast.getTextOfLatestToast());

        shadowOf(detail).clickMenuItem(R.id.action_email_receipt);
        host.run(200);
        // A fresh dialog is opened for the second try, and the address typed into it is the one
        // the server must record.
        AlertDialog mail = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.edtEmailTo)).setText("rider@example.com");
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> server.getStore().getReceipt(newest).mailedTo.contains("rider@example.com"), 5000));
        // The 300 ms run lets the toast that confirms the sent mail be posted before it is read.
        host.run(300);
        assertEquals(String.format(host.app.getString(R.string.send_receipt_ok), "rider@example.com"),
                ShadowToast.getTextOfLatestToast());
    }
}

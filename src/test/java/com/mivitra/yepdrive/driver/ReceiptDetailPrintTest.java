/*
 * Connects a meter with a printer, then opens Report from the drawer, Receipts, and the top
 * receipt's detail. Print must be visible in the detail's options menu; clicking it sends a
 * receipt to the meter. The test waits for the printed text to contain the phone line, then checks
 * the trip line against the server's newest receipt.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.mivitra.stubs.device.MeterDevice;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity;

import org.junit.Test;

import unnamed.MenuAdapter;

/**
 * A past trip's receipt is printed from the receipt detail (Report, Receipts, a receipt, Print) on a
 * Galsaren 620 meter's printer, 16 columns to the line.
 */
public class ReceiptDetailPrintTest extends MeterHostTest {

    @Test
    public void printsFromTheReceiptDetail() throws Exception {
        MeterDevice meter = connectedMeter(false, "Galsaren G6", "00:11:22:33:44:77", R.id.radio_galsaren620);

        ListView drawer = host.frontActivity().findViewById(R.id.left_drawer);
        // The Report entry is found by its menu id 4, not by a fixed position in the drawer.
        int report = ((MenuAdapter) drawer.getAdapter()).getPositionById(4);
        drawer.performItemClick(drawer.getAdapter().getView(report, null, drawer), report, report);
        host.run(500);
        click(R.id.tvReceipt);
        host.runUntil(() -> host.frontActivity() instanceof ReceiptActivity, 5000);
        ListView list = host.frontActivity().findViewById(R.id.lvReceipts);
        host.runUntil(() -> list.getCount() > 0, 5000);
        // The top row is the newest receipt, matching the first entry the server store lists.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.runUntil(() -> host.frontActivity() instanceof ReceiptDetailActivity, 5000);

        String newest = server.getStore().listReceipts("drv-1").get(0).bookId;
        assertTrue(shadowOf(host.frontActivity()).getOptionsMenu().findItem(R.id.action_printer).isVisible());
        shadowOf(host.frontActivity()).clickMenuItem(R.id.action_printer);
        // The print is read once it holds the phone line; the 3 s wait returns either way.
        host.runUntil(() -> meter.lastPrint().contains("(555)555-0100"), 3000);
        // The booking id is right-aligned in 11 characters after "TRIP:", 16 columns in all: an id
        // "1001" gives "TRIP:" plus 7 spaces plus "1001".
        assertTrue(meter.lastPrint().contains(String.format("TRIP:%11s", newest)));
    }
}

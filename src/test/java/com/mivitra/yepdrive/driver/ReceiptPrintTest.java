package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.device.MeterDevice;
import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;

import org.junit.Test;

/**
 * A completed trip's receipt is printed on the Pulsar meter's printer from the payment-completed screen
 * (|RP, |CK, |CP chunks, |CL), after a cash payment and after the command center's completion; a printer out of
 * paper is reported.
 */
public class ReceiptPrintTest extends MeterHostTest {

    @Test
    public void printsOnThePulsarPrinterAndReportsNoPaper() throws Exception {
        MeterDevice meter = connectedPulsar();

        // A street hail the meter starts and ends at Main Street, paid in cash: the print has its fare and total.
        locate(39.8050, -89.6500);
        meter.position(39.8050, -89.6500);
        meter.carState(2, 3.5, 0.1);
        host.runUntil(() -> showsView(R.id.tvDrop), 10000);
        meter.position(39.7990, -89.6440);
        meter.carState(4, 9.25, 2.4);
        host.runUntil(() -> showsView(R.id.tvTotalReceipt), 10000);
        tap(R.id.btnCash, true, () -> host.frontActivity() instanceof PaymentCompletedActivity);
        click(R.id.btnPrint);
        pass(5000);
        FleetStore.Receipt paid = server.getStore().getReceipt(offered().bookId);
        String cash = meter.lastPrint();
        assertTrue(cash.contains("Fare:      $9.25") && cash.contains(String.format("Total:%10s", String.format("$%.2f", paid.total))));
        assertTrue(cash.contains("Miles:      1.49"));
        click(R.id.btnDone);

        tripCompletedByCommandCenter();
        click(R.id.btnPrint);
        pass(5000);
        String receipt = meter.lastPrint();
        assertTrue(receipt.contains("TRIP:       1001"));
        assertTrue(receipt.contains("A-77"));

        meter.printerError("|PB");
        click(R.id.btnPrint);
        host.runUntil(() -> showsText(host.app.getString(R.string.printer_out_of_paper)), 5000);
        assertTrue(showsText(host.app.getString(R.string.printer_out_of_paper)));
    }
}

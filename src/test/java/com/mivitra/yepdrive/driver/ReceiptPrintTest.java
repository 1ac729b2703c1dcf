package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.device.MeterDevice;

import org.junit.Test;

/**
 * Job 38: a completed trip's receipt is printed on the Pulsar meter's printer from the payment-completed screen
 * (|RP, |CK, |CP chunks, |CL); a printer out of paper is reported.
 */
public class ReceiptPrintTest extends MeterHostTest {

    @Test
    public void printsOnThePulsarPrinterAndReportsNoPaper() throws Exception {
        MeterDevice meter = connectedPulsar();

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

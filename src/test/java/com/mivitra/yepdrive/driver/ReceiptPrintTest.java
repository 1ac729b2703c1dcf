package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.stubs.device.MeterDevice;
import com.mivitra.taxidriver.client.feature.notification.NotificationService;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 38: a completed trip's receipt is printed on the Pulsar meter's printer from the payment-completed screen
 * (|RP, |CK, |CP chunks, |CL); a printer out of paper is reported.
 */
public class ReceiptPrintTest extends MeterHostTest {

    @Test
    public void printsOnThePulsarPrinterAndReportsNoPaper() throws Exception {
        MeterDevice meter = pairedMeter(true, "Pulsar P1", "00:11:22:33:44:55");
        meterFleetMainScreen();
        openHardwareMeter();
        click(R.id.radio_pulsar);
        connect(meter);
        host.runUntil(() -> showsText("Connected to Pulsar P1"), 5000);

        // The command center completes the trip; the app opens the payment-completed screen.
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("fleet@fcm.googleapis.com").addData("action", "complete").addData("data",
                        "{onShift:true, payment:{approvalCode:'A-77'}, ticket:{bookId:'1001', paidBy:'Credit', rating:true,"
                                + " customerId:'psg-1', pricingType:0, travellerSignature:false, totalCharged:23.4, total:23.4,"
                                + " currencyISO:'USD', psgEmail:'paul@example.com', completedTime:'2030-01-01T10:30:00.000Z',"
                                + " pickupTime:'2030-01-01T10:05:00.000Z', timeZoneDestination:'UTC', distanceTour:8046.72,"
                                + " techFeeActive:false, fare:21.4, techFee:0, otherFeeActive:false, airportActive:false,"
                                + " meetDriverActive:false, rushHourActive:false, heavyTrafficActive:false, bookFrom:'CC',"
                                + " tip:2, taxActive:false, promoAmount:0}}").build());
        host.runUntil(() -> host.frontActivity() instanceof PaymentCompletedActivity, 5000);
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

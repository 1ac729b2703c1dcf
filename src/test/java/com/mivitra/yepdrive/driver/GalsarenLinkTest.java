package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.device.MeterDevice;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;

import org.junit.Test;

/**
 * A Galsaren 700 meter's link (BtMeterService, its framed stream, BtEventHandler) from the hardware-meter
 * screen: it comes up, the meter's state is answered, a receipt goes to its printer in print blocks, a silent
 * meter is reported lost on the screen in front and the driver connects it again and disconnects.
 */
public class GalsarenLinkTest extends MeterHostTest {

    @Test
    public void linkCarriesFramesAndPrintBlocks() throws Exception {
        MeterDevice meter = connectedMeter(false, "Galsaren G7", "00:11:22:33:44:66", R.id.radio_galsaren700);
        assertTrue(showsText("Meter: Connected"));

        meter.carState(3, 12.5, 2.0);
        host.runUntil(() -> meter.received.contains("Z"), 3000);
        assertTrue(meter.received.contains("Z"));

        tripCompletedByCommandCenter();
        click(R.id.btnPrint);
        host.runUntil(() -> meter.lastPrint().contains("(555)555-0100"), 3000);
        assertTrue(meter.lastPrint().contains("TRIP:               1001"));

        meter.dropLink();
        host.runUntil(() -> showsText(host.app.getString(R.string.hw_lost_connection)), 5000);
        tryAgain();
        host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity, 5000);
        connect(meter);
        host.runUntil(() -> showsText("Connected to Galsaren G7"), 5000);

        click(R.id.btnHWConnect);
        host.runUntil(() -> !meter.linked(), 5000);
        host.run(500);
        assertTrue(showsText("Connect"));
        assertFalse(showsText(host.app.getString(R.string.hw_lost_connection)));
    }
}

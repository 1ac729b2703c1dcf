package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.device.MeterDevice;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;

import org.junit.Test;

/**
 * The driver connects a Pulsar meter from the hardware-meter screen, loses it, connects again,
 * disconnects; lost while another page shows, "Try again" opens the meter page and the drawer goes on working.
 */
public class MeterConnectTest extends MeterHostTest {

    @Test
    public void connectLoseReconnectDisconnect() throws Exception {
        MeterDevice meter = connectedPulsar();
        assertTrue(showsText("Meter: Connected"));

        meter.dropLink();
        host.runUntil(() -> showsText(host.app.getString(R.string.hw_lost_connection)), 5000);
        assertTrue(showsText("Meter: Disconnected"));
        tryAgain();
        pick(meter);
        host.runUntil(() -> showsText("Connected to Pulsar P1"), 5000);

        click(R.id.btnHWConnect);
        host.runUntil(() -> !meter.linked(), 5000);
        assertTrue(showsText("Connect"));
        assertFalse(showsText(host.app.getString(R.string.hw_lost_connection)));

        // Lost while another page is in front: "Try again" opens the meter page; the drawer's rows still open theirs.
        connect(meter);
        host.runUntil(() -> showsText("Connected to Pulsar P1"), 5000);
        openMenu(1);
        meter.dropLink();
        host.runUntil(() -> showsText(host.app.getString(R.string.hw_lost_connection)), 5000);
        tryAgain();
        assertTrue(content() instanceof HardwareMeterFragment);
        assertTrue(menuChecked(6));
        openMenu(4);
        assertTrue(content() instanceof ReportFragment);
    }
}

package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.device.MeterDevice;

import org.junit.Test;

/** Job 58: the driver connects a Pulsar meter from the hardware-meter screen, loses it, connects again, disconnects. */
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
    }
}

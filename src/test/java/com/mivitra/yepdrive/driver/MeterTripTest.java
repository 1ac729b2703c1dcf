package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.device.MeterDevice;
import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;

import org.junit.Test;

import unnamed.LocalDataStore;

/**
 * The Pulsar meter's car states drive the trips: the pickup of a booking on the way, the drop-off with
 * the meter's fare (held back while the server is away, run again after the reconnect), back to on board, and
 * a street hail when no booking is left, which the meter ends and the driver is paid for (payForHardWare).
 */
public class MeterTripTest extends MeterHostTest {

    @Test
    public void carStatesDriveTheTrips() throws Exception {
        MeterDevice meter = connectedPulsar();

        // A booking on the way: the meter's trip start picks the passenger up.
        locate(39.8050, -89.6500);
        FleetStore.Booking booking = server.getStore().getBooking(offer());
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        tap(R.id.btnArrived, false, () -> booking.arrived);
        meter.position(39.8050, -89.6500);
        meter.carState(2, 3.5, 0.1);
        host.runUntil(() -> showsView(R.id.tvDrop), 10000);
        assertEquals("engaged", booking.status);

        // The trip stops at Main Street while the server is away: the drop-off waits for the reconnect.
        meter.position(39.7990, -89.6440);
        server.stop();
        host.runUntil(() -> !isOnline(), 10000);
        meter.carState(4, 18.75, 5.2);
        host.run(500);
        server.start();
        host.runUntil(() -> server.isDriverOnline("drv-1"), 20000);
        host.run(500);
        meter.carState(4, 18.75, 5.2);
        host.runUntil(() -> showsView(R.id.tvTotalReceipt), 10000);
        assertEquals(18.75, booking.meterFare, 0.001);
        assertTrue(host.visibleTexts().contains("$18.75"));

        // The meter runs again: the passenger is back on board.
        meter.carState(3, 18.75, 5.2);
        host.runUntil(() -> showsView(R.id.tvDrop), 10000);
        assertEquals(3, LocalDataStore.getInstance(host.app).getBook().get(0).getStatus());
        assertTrue(menuChecked(1));
        // Moved on by the meter, the main screen's drawer rows still open their pages.
        openMenu(0);
        assertTrue(content() instanceof ProfileFragment);

        // The command center closes the trip; back on the main screen, the meter's next trip start is a street hail.
        tripCompletedByCommandCenter();
        click(R.id.btnDone);
        host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity, 5000);
        meter.carState(2, 3.5, 0.1);
        host.runUntil(() -> !LocalDataStore.getInstance(host.app).getBook().isEmpty() && showsView(R.id.tvDrop), 10000);
        FleetStore.Booking hailed = offered();
        assertEquals("streetHailing", hailed.bookFrom);
        assertTrue(LocalDataStore.getInstance(host.app).getBook().stream().anyMatch(b -> hailed.bookId.equals(b.getBookId())));

        // The meter stops the hailed trip at Main Street; its fare is paid in cash (payForHardWare).
        meter.position(39.7990, -89.6440);
        meter.carState(4, 9.25, 2.4);
        host.runUntil(() -> showsView(R.id.tvTotalReceipt), 10000);
        // The fleet's receipt rules hold for the meter's fare: its 10% tax is charged and a tip can be given.
        assertTrue(showsView(R.id.rlTax) && showsView(R.id.rlTip));
        tap(R.id.btnCash, true, () -> host.frontActivity() instanceof PaymentCompletedActivity);
        FleetStore.Receipt receipt = server.getStore().getReceipt(hailed.bookId);
        assertEquals("Cash", receipt.paidBy);
        assertEquals(9.25, ((Number) receipt.ticket.get("fare")).doubleValue(), 0.001);
        assertEquals(0.93, receipt.tax, 0.001);
        assertEquals(10.18, receipt.total, 0.001);
        assertEquals("1 Main Street", receipt.ticket.get("destination"));
        assertEquals("completed", hailed.status);
    }

    private boolean isOnline() {
        return server.isDriverOnline("drv-1");
    }
}

package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.server.FleetStore;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The driver picks a queue near by, joins it behind another driver, follows the place and leaves. */
public class TaxiQueueTest extends MainScreenHostTest {

    @Test
    public void joinFollowAndLeaveAQueue() throws Exception {
        FleetStore.Queue station = server.getStore().getQueue("q-station");
        station.driverIds.add("drv-ahead");
        home();

        click(R.id.btnStandQueue);
        waitFor("Central Station rank");
        assertTrue(host.visibleTexts().contains("City Airport rank"));
        yes();
        waitFor(host.app.getString(R.string.join_queue_ok, "2"));
        assertEquals(Arrays.asList("drv-ahead", "drv-1"), station.driverIds);
        yes();
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.position, "2")));
        assertTrue(host.visibleTexts().contains("00:00"));

        // The driver ahead leaves; the home screen opened again polls the place.
        station.driverIds.remove("drv-ahead");
        openMenu(0);
        openMenu(1);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(host.app.getString(R.string.position, "1")), 5000));

        click(R.id.btnStandQueue);
        yes();
        waitFor(host.app.getString(R.string.stand_in_queue));
        assertEquals(Collections.emptyList(), station.driverIds);
    }
}

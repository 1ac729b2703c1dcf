/*
 * Tries a street hail three times, changing the stub server's fleet and driver state before each
 * try, and checks each refusal's message, then that no street-hail booking was made.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.server.FleetStore;

import org.junit.Test;

/** A street hail's refusals: hailing turned off for the fleet (-1), a pickup outside the fleet's zone (3), a driver booked off (2). */
public class StreetHailRefusedTest extends MainScreenHostTest {

    @Test
    public void eachRefusalIsTold() throws Exception {
        FleetStore.Fleet fleet = server.getStore().getFleet("cityfleet");
        home();

        fleet.settings.put("carHailing", false);
        assertTrue(hailShows(R.string.error_car_hailing_off));
        fleet.settings.put("carHailing", true);
        // A radius of 5 puts the driver's position outside the fleet's zone; 20000 brings it back
        // inside.
        fleet.zoneRadius = 5;
        assertTrue(hailShows(R.string.car_hailing_out_zone));
        fleet.zoneRadius = 20000;
        server.changeDriverStatus("drv-1", false);
        // Gives the app time to learn the booked-off status before the next hail.
        host.run(500);
        assertTrue(hailShows(R.string.driver_is_book_off));
        assertTrue(server.getStore().getBookings().stream().noneMatch(b -> "streetHailing".equals(b.bookFrom)));
    }

    /**
     * Clicks hail, confirms, waits up to 5 s for the message, then dismisses its dialog so the
     * next try starts with none open.
     */
    private boolean hailShows(int message) throws Exception {
        click(R.id.btnHailing);
        yes();
        boolean shown = host.runUntil(() -> shows(message), 5000);
        yes();
        return shown;
    }
}

package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;

import org.junit.Test;

/** A signed-in driver agrees, picks a car and its plate, books in and reaches the main screen. */
public class AgreeAndCarTest extends AppHostTest {

    @Test
    public void agreeingAndPickingACarBooksInOnTheMainScreen() throws Exception {
        assertTrue(signedInWithCar() instanceof QUpMainActivity);
        FleetStore.Driver anna = server.getStore().getDriver("drv-1");
        assertTrue(anna.agreed);
        assertEquals("car-1", anna.carId);
        assertEquals("bookIn", anna.status);
    }
}

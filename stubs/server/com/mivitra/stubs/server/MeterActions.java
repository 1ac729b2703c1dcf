/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of the hardware meter's dispatch side, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The actions of the hardware meter's dispatch side: "getFleetFareForHW" {fleetId, bookId, hwData?, hwDFare?}
 * drops the driver's booking off with the fare the car's meter gave (the booking's estimate when the meter gave
 * none) and answers {returnCode 1, data: the trip's fare}; a booking that is not the driver's gets 404.
 * "payForHardWare" pays such a trip as "complete" does, with the place where the meter ended it (destination):
 * the driver's booking keeps that place and the distance sent with it, and its receipt shows them.
 */
final class MeterActions {

    private MeterActions() {
    }

    static void install(DispatchServer server) {
        server.on("getFleetFareForHW", (driver, data) -> fleetFareForHW(server.getStore(), driver, data));
        DispatchServer.Action pay = server.action("payForHardWare");
        server.on("payForHardWare", (driver, data) -> {
            FleetStore.Booking booking = server.getStore().getBooking(String.valueOf(data.get("bookId")));
            FleetStore.Place end = MainScreenActions.place(data.get("destination"));
            if (driver != null && booking != null && driver.userId.equals(booking.driverId) && end != null) {
                booking.destination = end;
                Object metres = ((Map<?, ?>) data.get("destination")).get("distanceTour");
                booking.distance = metres instanceof Number ? ((Number) metres).doubleValue() : 0;
            }
            return pay.answer(driver, data);
        });
    }

    private static Map<String, Object> fleetFareForHW(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        FleetStore.Booking booking = store.getBooking(String.valueOf(data.get("bookId")));
        if (driver == null || booking == null || !driver.userId.equals(booking.driverId)) {
            reply.put("returnCode", 404);
            return reply;
        }
        double meterFare = data.get("hwDFare") instanceof Number ? ((Number) data.get("hwDFare")).doubleValue() : 0;
        booking.meterFare = meterFare > 0 ? meterFare : booking.estimatedFare;
        booking.meterData = data.get("hwData") == null ? null : String.valueOf(data.get("hwData"));
        booking.status = "droppedOff";

        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The receipt in the fleet's rules and receipt settings, as a drop-off's, with the meter's fare.
        Map<String, Object> fare = PaymentActions.tripFare(store, booking);
        fare.put("completedTime", iso.format(new Date()));
        fare.put("timeZoneDestination", "UTC");
        fare.put("fare", booking.meterFare);
        fare.put("subTotal", booking.meterFare);
        fare.put("total", booking.meterFare);
        fare.put("tip", 0);
        fare.put("tax", 0);
        fare.put("paidBy", "");
        reply.put("returnCode", 1);
        reply.put("data", fare);
        return reply;
    }
}

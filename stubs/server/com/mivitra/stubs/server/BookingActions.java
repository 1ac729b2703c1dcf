/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of a booking from offer to drop-off, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The actions of a booking from offer to drop-off. A booking offered by DispatchServer.offerBooking
 * goes offered -> booked (accept) -> arrived (arrive) -> engaged (pickup) -> droppedOff (drop, which
 * prices the trip and stores its receipt); deny and a driver's cancel end it. Only the driver it
 * was offered to may act on it. Control calls a run makes as the passenger or the dispatcher would:
 * passengerSays (a chat push), passengerSharesLocation (a shareLocation push), cancelByDispatcher,
 * wrongPassenger, givenToOtherDriver, incident and editByDispatcher (an "updateBook" push).
 * getFlightInfo answers from the booking's flight; getSOSPhoneNumber and sos from the fleet's zone.
 */
public final class BookingActions {

    private BookingActions() {
    }

    static void install(DispatchServer server) {
        FleetStore store = server.getStore();
        server.on("received", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            if (booking != null) {
                booking.received = true;
            }
            return null;
        });
        // accept: 1 booked, 2 the job is no longer offered (changed or taken), 3 the offer timed out.
        server.on("accept", (driver, data) -> {
            return code(answerOffer(own(store, driver, data), "booked"), data);
        });
        // acceptPre, a reservation: 1 stored as confirmed (start: false, it is started later by
        // startTrip); 2 no longer offered (taken); 3 the offer timed out.
        server.on("acceptPre", (driver, data) -> {
            Map<String, Object> reply = code(answerOffer(own(store, driver, data), "confirmed"), data);
            reply.put("start", false);
            return reply;
        });
        // startTrip of a confirmed reservation: code 1 started (booked); 2 the driver has another
        // job under way; 3 the driver is booked off; 0 not this driver's confirmed booking.
        server.on("startTrip", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            int code;
            if (booking == null || !"confirmed".equals(booking.status)) {
                code = 0;
            } else if (current(store, driver, "booked", "arrived", "engaged") != null) {
                code = 2;
            } else if (!"bookIn".equals(driver.status)) {
                code = 3;
            } else {
                booking.status = "booked";
                code = 1;
            }
            return Collections.singletonMap("code", code);
        });
        // noShow: 1 the passenger did not come (the driver had arrived), with the driver's shift;
        // 2 not arrived or not this driver's.
        server.on("noShow", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            if (booking == null || !"arrived".equals(booking.status)) {
                return code(2, data);
            }
            booking.status = "noShow";
            Map<String, Object> reply = code(1, data);
            reply.put("onShift", "bookIn".equals(driver.status));
            return reply;
        });
        server.on("deny", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            if (booking != null && "offered".equals(booking.status)) {
                booking.status = "denied";
            }
            return null;
        });
        // The app's offer screen closed: the booking's state as it stands now.
        server.on("queue", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            Map<String, Object> reply = code(booking == null ? 2 : 1, data);
            reply.put("status", booking == null ? null : booking.status);
            return reply;
        });
        server.on("arrive", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            if (booking == null || !"booked".equals(booking.status)) {
                return code(2, data);
            }
            booking.arrived = true;
            booking.status = "arrived";
            return code(1, data);
        });
        // The arrival position [lat, lng, bookId], no answer.
        server.on("f1", (driver, data) -> null);
        // pickup: 1 passenger on board; 2 the booking is not arrived (or not this driver's).
        server.on("pickup", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            if (booking == null || !"arrived".equals(booking.status)) {
                return code(2, data);
            }
            booking.status = "engaged";
            booking.pickedUpAt = System.currentTimeMillis();
            return code(1, data);
        });
        // A driver's cancel: 1 cancelled; 2 cancelled already (by the customer); 3 too late, the
        // passenger is on board or the trip is over.
        server.on("cancel", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            int code;
            if (booking == null || "canceled".equals(booking.status)) {
                code = 2;
            } else if ("engaged".equals(booking.status) || "droppedOff".equals(booking.status)) {
                code = 3;
            } else {
                booking.status = "canceled";
                code = 1;
            }
            return code(code, data);
        });
        // The number to call the passenger of the driver's booking on (the fleet id is sent): the
        // fleet's masking line where it has one, else the passenger's own number.
        server.on("getMaskedPhoneNumber", (driver, data) -> {
            FleetStore.Booking booking = current(store, driver, "booked", "arrived", "engaged");
            FleetStore.Fleet fleet = store.getFleet(String.valueOf(data.get("value")));
            Object masked = fleet == null ? null : fleet.settings.get("maskedPhoneNumber");
            if (booking == null || booking.passengerPhone == null) {
                return new ArrayList<>();
            }
            return Collections.singletonList(masked != null ? masked : booking.passengerPhone);
        });
        server.on("chat", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            if (booking == null) {
                return code(2, data);
            }
            booking.messages.add(message(data.get("id"), data.get("body"), true));
            return code(1, data);
        });
        server.on("getFleetInfo", (driver, data) -> {
            FleetStore.Fleet fleet = store.getFleet(String.valueOf(data.get("fleetId")));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("editDestination", fleet != null && fleet.editDestination);
            reply.put("pobTimer", fleet != null && fleet.pobTimer);
            return reply;
        });
        // The new destination (an address with geo [lng, lat]) of the driver's trip.
        server.on("updateBDestination", (driver, data) -> {
            FleetStore.Booking booking = data.get("bookId") != null ? own(store, driver, data)
                    : current(store, driver, "booked", "arrived", "engaged");
            FleetStore.Place place = place(data);
            if (booking == null || place == null) {
                return code(2, data);
            }
            booking.destination = place;
            return code(1, data);
        });
        server.on("updateBExtraDestination", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            if (booking == null || !(data.get("extraDestination") instanceof List)) {
                return code(2, data);
            }
            booking.extraDestinations.clear();
            for (Object extra : (List<?>) data.get("extraDestination")) {
                FleetStore.Place place = extra instanceof Map ? place((Map<?, ?>) extra) : null;
                if (place != null) {
                    booking.extraDestinations.add(place);
                }
            }
            return code(1, data);
        });
        // drop: the trip ends where the app says; the fare is the fleet's flag fall plus its rate
        // per km of the driven distance (distanceTour, else the route's distanceGG, in metres).
        server.on("drop", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            Map<String, Object> reply = new LinkedHashMap<>();
            if (booking == null || !"engaged".equals(booking.status)) {
                reply.put("returnCode", 404);
                return reply;
            }
            FleetStore.Place place = place(data);
            if (place != null) {
                booking.destination = place;
            }
            booking.status = "droppedOff";
            double metres = number(data.get("distanceTour"));
            if (metres <= 0) {
                metres = number(data.get("distanceGG"));
            }
            booking.distance = metres;
            FleetStore.Fleet fleet = store.getFleet(booking.fleetId);
            double fare = Math.round((fleet.flagFall + fleet.farePerKm * metres / 1000) * 100) / 100.0;
            store.addReceipt(new FleetStore.Receipt(booking.bookId, booking.driverId, fare, booking.currencyISO));

            Map<String, Object> ticket = new LinkedHashMap<>();
            ticket.put("bookId", booking.bookId);
            ticket.put("fare", fare);
            ticket.put("subTotal", fare);
            ticket.put("total", fare);
            ticket.put("tip", 0);
            ticket.put("tax", 0);
            ticket.put("currencyISO", booking.currencyISO);
            ticket.put("distanceTour", metres);
            ticket.put("pickup", booking.pickup.address);
            ticket.put("destination", booking.destination == null ? null : booking.destination.address);
            ticket.put("customerName", booking.passengerFirstName + " " + booking.passengerLastName);
            ticket.put("bookFrom", booking.bookFrom);
            ticket.put("completedTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date()));
            reply.put("returnCode", 200);
            reply.put("response", ticket);
            return reply;
        });
        // The flight of the driver's booking with this ident and departure time, as the flight
        // tracker knows it (an unknown flight: nothing known).
        server.on("getFlightInfo", (driver, data) -> {
            for (FleetStore.Booking booking : store.getBookings()) {
                FleetStore.Flight flight = booking.flight;
                if (driver != null && driver.userId.equals(booking.driverId) && flight != null
                        && flight.ident.equals(data.get("ident")) && flight.departureTime == (long) number(data.get("departuretime"))) {
                    return flight(flight);
                }
            }
            return new LinkedHashMap<>();
        });
        // The police number where the driver is: the fleet's zone number inside its zone, else none
        // (the app then dials the fleet's default SOS number).
        server.on("getSOSPhoneNumber", (driver, data) -> {
            FleetStore.Fleet fleet = driver == null ? null : store.getFleet(driver.fleetId);
            List<?> geo = data.get("geo") instanceof List ? (List<?>) data.get("geo") : null;
            boolean inZone = fleet != null && geo != null && geo.size() > 1 && fleet.sosPhoneNumber != null
                    && (fleet.zoneCentre == null || FleetStore.metres(number(geo.get(1)), number(geo.get(0)),
                    fleet.zoneCentre.latitude, fleet.zoneCentre.longitude) <= fleet.zoneRadius);
            return Collections.singletonMap("SOSPhoneNumber", inZone ? fleet.sosPhoneNumber : "");
        });
        // The driver's SOS alert on a booking, with where it was raised.
        server.on("sos", (driver, data) -> {
            FleetStore.Booking booking = own(store, driver, data);
            if (booking == null || !(data.get("geo") instanceof List)) {
                return code(2, data);
            }
            booking.sosAlerts.add((List<?>) data.get("geo"));
            return code(1, data);
        });
    }

    /**
     * The passenger shares their position on a booking: kept, and pushed to its driver as
     * "shareLocation". False when the driver is not connected.
     */
    public static boolean passengerSharesLocation(DispatchServer server, String bookId, double latitude, double longitude) {
        FleetStore.Booking booking = server.getStore().getBooking(bookId);
        booking.passengerGeo = new double[]{longitude, latitude};
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("bookId", bookId);
        push.put("geo", java.util.Arrays.asList(longitude, latitude));
        push.put("isShareLocation", true);
        return server.push(booking.driverId, "shareLocation", push);
    }

    /** A flight as the flight tracker answers: terminals, gates, times (delayed) and its events. */
    private static Map<String, Object> flight(FleetStore.Flight flight) {
        long delay = flight.delayMinutes * 60L;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("terminal_orig", flight.terminalOrig);
        reply.put("gate_orig", flight.gateOrig);
        reply.put("terminal_dest", flight.terminalDest);
        reply.put("gate_dest", flight.gateDest);
        reply.put("filed_departuretime", flight.departureTime);
        reply.put("actualdeparturetime", flight.events.contains("departure") ? flight.departureTime + delay : 0);
        reply.put("estimatedarrivaltime", flight.arrivalTime + delay);
        List<Map<String, Object>> histories = new ArrayList<>();
        for (String event : flight.events) {
            Map<String, Object> history = new LinkedHashMap<>();
            history.put("eventcode", event);
            history.put("long_desc", flight.ident + " " + flight.origin + " - " + flight.destination + ": " + event);
            history.put("flight", Collections.singletonMap("filed_arrivaltime", flight.arrivalTime));
            histories.add(history);
        }
        reply.put("histories", histories);
        return reply;
    }

    /**
     * The passenger writes in the chat of a booking: stored, and pushed to its driver as "chat".
     * False when the driver is not connected.
     */
    public static boolean passengerSays(DispatchServer server, String bookId, String text) {
        FleetStore.Booking booking = server.getStore().getBooking(bookId);
        Map<String, Object> message = message("chat-" + bookId + "-" + System.nanoTime(), text, false);
        booking.messages.add(message);
        Map<String, Object> push = new LinkedHashMap<>(message);
        push.put("bookId", bookId);
        return server.push(booking.driverId, "chat", push);
    }

    /**
     * The dispatcher (canceller "CC") or another party cancels a booking. Returns the data of the
     * push message that tells the driver's app: {bookId, canceller}.
     */
    public static Map<String, Object> cancelByDispatcher(DispatchServer server, String bookId, String canceller) {
        FleetStore.Booking booking = server.getStore().getBooking(bookId);
        booking.status = "canceled";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bookId", bookId);
        data.put("canceller", canceller);
        return data;
    }

    /**
     * The dispatcher finds the driver went to the wrong passenger: the booking is taken from the driver
     * (offered again to none). Returns the data of the push message that tells the driver's app: {bookId}.
     */
    public static Map<String, Object> wrongPassenger(DispatchServer server, String bookId) {
        FleetStore.Booking booking = server.getStore().getBooking(bookId);
        booking.status = "canceled";
        booking.driverId = null;
        return Collections.singletonMap("bookId", bookId);
    }

    /**
     * Another driver takes the booking: one who accepted the same offer first, or the one the
     * dispatcher reassigns it to (a driver this stand-in does not keep). Returns the data of the push
     * message "accepted" that tells the driver's app: {bookId}.
     */
    public static Map<String, Object> givenToOtherDriver(DispatchServer server, String bookId) {
        FleetStore.Booking booking = server.getStore().getBooking(bookId);
        booking.status = "booked";
        booking.driverId = null;
        return Collections.singletonMap("bookId", bookId);
    }

    /**
     * The dispatcher closes the trip as an incident, without payment. Returns the data of the push
     * message "incident" that tells the driver's app: {bookId}.
     */
    public static Map<String, Object> incident(DispatchServer server, String bookId) {
        server.getStore().getBooking(bookId).status = "incident";
        return Collections.singletonMap("bookId", bookId);
    }

    /**
     * The dispatcher edits a booking: its note, and its destination unless that is null. The
     * booking goes to its driver as the push "updateBook"; false when the driver is not connected.
     */
    public static boolean editByDispatcher(DispatchServer server, String bookId, String note, FleetStore.Place destination) {
        FleetStore.Booking booking = server.getStore().getBooking(bookId);
        booking.note = note;
        if (destination != null) {
            booking.destination = destination;
        }
        return server.push(booking.driverId, "updateBook", booking.toJson());
    }

    /** The booking named by data's bookId, when it is this driver's. */
    private static FleetStore.Booking own(FleetStore store, FleetStore.Driver driver, Map<?, ?> data) {
        FleetStore.Booking booking = data.get("bookId") == null ? null : store.getBooking(String.valueOf(data.get("bookId")));
        return booking == null || driver == null || !driver.userId.equals(booking.driverId) ? null : booking;
    }

    /** The driver's latest booking in one of these states. */
    private static FleetStore.Booking current(FleetStore store, FleetStore.Driver driver, String... states) {
        FleetStore.Booking found = null;
        for (FleetStore.Booking booking : store.getBookings()) {
            if (driver != null && driver.userId.equals(booking.driverId)) {
                for (String state : states) {
                    if (state.equals(booking.status)) {
                        found = booking;
                    }
                }
            }
        }
        return found;
    }

    /** An accepted offer takes {@code status}: 1; 2 when it is no longer offered; 3 when it timed out. */
    private static int answerOffer(FleetStore.Booking booking, String status) {
        if (booking == null || !"offered".equals(booking.status)) {
            return 2;
        }
        if (System.currentTimeMillis() > booking.offeredAt + booking.offerInterval) {
            booking.status = "timedOut";
            return 3;
        }
        booking.status = status;
        return 1;
    }

    private static Map<String, Object> code(int returnCode, Map<?, ?> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("returnCode", returnCode);
        reply.put("bookId", data.get("bookId"));
        return reply;
    }

    private static Map<String, Object> message(Object id, Object body, boolean fromDriver) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", id);
        message.put("body", body);
        message.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        message.put("fromDriver", fromDriver);
        return message;
    }

    /** An address with geo [lng, lat], as the app sends places; null without both. */
    private static FleetStore.Place place(Map<?, ?> data) {
        Object geo = data.get("geo");
        if (data.get("address") == null || !(geo instanceof List) || ((List<?>) geo).size() < 2) {
            return null;
        }
        List<?> lngLat = (List<?>) geo;
        return new FleetStore.Place(String.valueOf(data.get("address")), number(lngLat.get(1)), number(lngLat.get(0)));
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}

/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of receipts and payment, answered from the FleetStore. The card bank behind it is a
 * plain stand-in too: it checks the number (Luhn) and the expiry date, and asks for the PIN, OTP,
 * code or 3-D Secure page that FleetStore.setCardChallenge gives a card number.
 */
package com.mivitra.stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The actions of receipts and payment: "ticketDetail" (the pending receipt of a dropped-off
 * booking), "getGateway", "complete" / "payForHardWare" (the payment: the booking is closed and
 * its receipt kept), "rating", "addSignature", "sendMailApp" type 2 (mail a receipt),
 * "listTicketsByUserAndStatus" (the driver's receipts, paged), and POST /api/checkUnionpayCard.
 */
final class PaymentActions {

    /** paidBy as the app reads it, by the paymentType the app sends. */
    private static final Map<Integer, String> PAID_BY = new LinkedHashMap<>();

    static {
        PAID_BY.put(0, "Cash");
        PAID_BY.put(1, "Personal card");
        PAID_BY.put(2, "Credit");
        PAID_BY.put(3, "Fleet card");
        PAID_BY.put(4, "Credit");
        PAID_BY.put(6, "Direct invoicing");
        PAID_BY.put(7, "B2BTerminal");
        PAID_BY.put(8, "Prepaid");
        PAID_BY.put(9, "QR Code");
        PAID_BY.put(10, "Apple pay");
        PAID_BY.put(12, "Credit card (external)");
    }

    private static final AtomicInteger approvals = new AtomicInteger(5001);

    private PaymentActions() {
    }

    static void install(DispatchServer server) {
        FleetStore store = server.getStore();
        server.on("ticketDetail", (driver, data) -> ticketDetail(store, driver, data));
        server.on("getGateway", (driver, data) -> gateway(store, driver));
        server.on("complete", (driver, data) -> pay(server, driver, data));
        server.on("payForHardWare", (driver, data) -> pay(server, driver, data));
        server.on("rating", (driver, data) -> rate(store, driver, data));
        server.on("addSignature", (driver, data) -> sign(store, driver, data));
        server.on("listTicketsByUserAndStatus", (driver, data) -> listTickets(store, driver, data));
        // The receipt a drop-off leaves carries the fleet's receipt rules and the passenger's
        // details beside the fare that the drop-off reckoned.
        DispatchServer.Action drop = server.action("drop");
        if (drop != null) {
            server.on("drop", (driver, data) -> withReceiptRules(store, drop.answer(driver, data)));
        }
        DispatchServer.Action otherMail = server.action("sendMailApp");
        server.on("sendMailApp", (driver, data) -> number(data.get("type")) == 2 ? mail(store, driver, data)
                : otherMail == null ? null : otherMail.answer(driver, data));
        server.route("/api/checkUnionpayCard", (exchange, body) -> {
            String number = body == null ? "" : text(body.get("cardNumber"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("returnCode", 200);
            // UnionPay numbers start with 62.
            reply.put("response", number.startsWith("62"));
            FleetHttpApi.send(exchange, 200, reply);
        });
        server.route("/3ds/", (exchange, body) -> {
            String card = exchange.getRequestURI().getPath().substring("/3ds/".length());
            String challenge = store.getCardChallenge(card);
            String code = challenge == null ? "" : challenge.substring(challenge.indexOf(':') + 1);
            byte[] page = ("<html><body>Your verification code: " + code + "</body></html>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
    }

    /**
     * The pending receipt of a booking of this driver: 404 when there is no such booking, 500 when
     * it is not waiting for payment.
     */
    private static Map<String, Object> ticketDetail(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        FleetStore.Booking booking = store.getBooking(text(data.get("bookId")));
        if (driver == null || booking == null || !driver.userId.equals(booking.driverId)) {
            return code(404);
        }
        if (!"droppedOff".equals(booking.status)) {
            return code(500);
        }
        Map<String, Object> reply = code(200);
        reply.put("response", tripFare(store, booking));
        return reply;
    }

    /**
     * The receipt of a dropped-off booking as the app reads it (TripFare): its fare in the
     * fleet's rules and receipt settings, the passenger's name, e-mail and stored card, the pickup
     * and destination, the pickup time and the distance driven.
     */
    static Map<String, Object> tripFare(FleetStore store, FleetStore.Booking booking) {
        FleetStore.Fleet fleet = store.getFleet(booking.fleetId);
        FleetStore.Passenger passenger = store.getPassenger(booking.passengerId);
        // The fare the drop-off left as the booking's receipt, else the estimate.
        FleetStore.Receipt held = store.getReceipt(booking.bookId);
        Map<String, Object> fare = new LinkedHashMap<>();
        fare.put("bookId", booking.bookId);
        fare.put("fare", held != null ? held.total : booking.estimatedFare);
        fare.put("currencyISO", booking.currencyISO);
        fare.put("bookFrom", booking.bookFrom);
        fare.putAll(fleet.receiptSettings);
        fare.put("paymentType", passenger == null ? 0 : passenger.paymentType);
        fare.put("actualFare", true);
        fare.put("taxActive", fleet.taxPercent > 0);
        fare.put("taxValue", fleet.taxPercent);
        fare.put("tip", fleet.tipPercent);
        fare.put("minimum", fleet.minimumFare);
        fare.put("trackingLog", true);
        fare.put("customerName", join(booking.passengerFirstName, booking.passengerLastName));
        fare.put("psgEmail", passenger == null ? "" : passenger.email);
        fare.put("token", passenger == null ? "" : passenger.cardToken);
        fare.put("pickup", booking.pickup.address);
        fare.put("destination", booking.destination == null ? "" : booking.destination.address);
        fare.put("pickupTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(booking.pickedUpAt)));
        fare.put("timeZoneDestination", (booking.destination == null ? booking.pickup : booking.destination).timezone);
        fare.put("distanceTour", booking.distance);
        fare.put("qrName", fleet.name);
        return fare;
    }

    /**
     * Paid trips of a driver's past days (sample data): the receipts, paid in cash, of completed
     * bookings between sample places.
     */
    static void addPastTrips(FleetStore store, String driverId, int count) {
        FleetStore.Driver driver = store.getDriver(driverId);
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            FleetStore.Booking booking = new FleetStore.Booking();
            booking.driverId = driverId;
            booking.fleetId = driver.fleetId;
            booking.pickup = new FleetStore.Place((100 + i) + " Market Street", 40.70 + i * 0.001, -74.00);
            booking.destination = new FleetStore.Place((200 + i) + " Harbor Road", 40.75, -73.98 - i * 0.001);
            booking.passengerFirstName = "Past";
            booking.passengerLastName = "Rider " + (i + 1);
            booking.estimatedFare = 12 + i;
            booking.status = "completed";
            // Kept as receipts only: the store's bookings are the ones still to be driven.
            booking.bookId = String.valueOf(801 + i);
            day.add(Calendar.DAY_OF_MONTH, -1);
            booking.pickedUpAt = day.getTimeInMillis() - 20 * 60 * 1000;
            booking.distance = FleetStore.metres(booking.pickup.latitude, booking.pickup.longitude,
                    booking.destination.latitude, booking.destination.longitude);
            Map<String, Object> ticket = tripFare(store, booking);
            double subTotal = booking.estimatedFare;
            double tax = subTotal * store.getFleet(driver.fleetId).taxPercent / 100;
            ticket.put("subTotal", subTotal);
            ticket.put("tax", tax);
            ticket.put("total", subTotal + tax);
            ticket.put("paymentType", 0);
            ticket.put("paidBy", PAID_BY.get(0));
            ticket.put("completedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(day.getTime()));
            FleetStore.Receipt receipt = new FleetStore.Receipt(booking.bookId, driverId, subTotal + tax, booking.currencyISO);
            receipt.ticket.putAll(ticket);
            receipt.tax = tax;
            receipt.paidBy = PAID_BY.get(0);
            receipt.reportPaymentType = 2;
            receipt.completedAt = day.getTimeInMillis();
            store.addReceipt(receipt);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object withReceiptRules(FleetStore store, Object reply) {
        Object response = reply instanceof Map ? ((Map<String, Object>) reply).get("response") : null;
        FleetStore.Booking booking = response instanceof Map
                ? store.getBooking(text(((Map<String, Object>) response).get("bookId"))) : null;
        if (booking != null) {
            Map<String, Object> fare = tripFare(store, booking);
            fare.putAll((Map<String, Object>) response);
            ((Map<String, Object>) reply).put("response", fare);
        }
        return reply;
    }

    private static Map<String, Object> gateway(FleetStore store, FleetStore.Driver driver) {
        if (driver == null) {
            return code(404);
        }
        FleetStore.Fleet fleet = store.getFleet(driver.fleetId);
        Map<String, Object> gateway = new LinkedHashMap<>();
        gateway.put("type", "credit");
        gateway.put("gateway", fleet.cardGateway);
        gateway.put("isActive", fleet.paymentMethods.contains("credit"));
        gateway.put("requireEmail", fleet.cardRequireEmail);
        gateway.put("requireName", false);
        Map<String, Object> reply = code(fleet.paymentMethods.contains("credit") ? 1 : 0);
        reply.put("gateway", gateway);
        reply.put("zoneId", driver.zoneId);
        return reply;
    }

    /**
     * Charges the receipt of a dropped-off booking by the paymentType sent, with the amounts the
     * driver confirmed. A paid booking is closed and its receipt kept; the reply carries the
     * ticket that the completed screen reads.
     */
    private static Map<String, Object> pay(DispatchServer server, FleetStore.Driver driver, Map<String, Object> data) {
        FleetStore store = server.getStore();
        String bookId = text(data.get("bookId"));
        FleetStore.Booking booking = store.getBooking(bookId);
        if (driver == null || booking == null || !driver.userId.equals(booking.driverId)
                || !"droppedOff".equals(booking.status)) {
            return payReply(404, bookId, "No receipt to pay for booking " + bookId);
        }
        int paymentType = (int) number(data.get("paymentType"));
        double total = number(data.get("total"));
        FleetStore.Fleet fleet = store.getFleet(booking.fleetId);
        FleetStore.Passenger passenger = store.getPassenger(booking.passengerId);
        String approvalCode = "";
        switch (paymentType) {
            case 1:
                if (passenger == null || passenger.cardToken.isEmpty()) {
                    return payReply(458, bookId, "The passenger has no stored card");
                }
                approvalCode = "A" + approvals.getAndIncrement();
                break;
            case 2:
            case 4: {
                String card = paymentType == 4 ? trackNumber(text(data.get("cardTracks"))) : text(data.get("cardNumber"));
                String expiry = paymentType == 4 ? trackExpiry(text(data.get("cardTracks"))) : text(data.get("expiredDate"));
                if (paymentType == 2 && fleet.cardRequireEmail && text(data.get("email")).isEmpty()) {
                    return payReply(470, bookId, null);
                }
                boolean stripe = "Stripe".equalsIgnoreCase(fleet.cardGateway);
                if (!luhn(card) || expired(expiry) || stripe && paymentType == 2 && !text(data.get("token")).contains("tok_")) {
                    return payReply(458, bookId, "Declined");
                }
                Map<String, Object> followUp = paymentType == 2
                        ? challenge(server, store.getCardChallenge(card), card, text(data.get("data3ds")), bookId) : null;
                if (followUp != null) {
                    return followUp;
                }
                approvalCode = "A" + approvals.getAndIncrement();
                break;
            }
            case 8:
                if (passenger == null || passenger.prepaidBalance < total) {
                    return payReply(passenger != null && passenger.corporate ? 450 : 451, bookId, null);
                }
                passenger.prepaidBalance -= total;
                break;
            default:
                if (!PAID_BY.containsKey(paymentType)) {
                    return payReply(415, bookId, null);
                }
        }

        Map<String, Object> ticket = new LinkedHashMap<>(tripFare(store, booking));
        for (String amount : new String[]{"fare", "tip", "tax", "tollFee", "techFee", "rushHour", "heavyTraffic",
                "airportSurcharge", "otherFees", "serviceFee", "subTotal", "total", "promoAmount", "partnerCommission",
                "isMinimum", "otherFeesDetails", "services"}) {
            if (data.containsKey(amount)) {
                ticket.put(amount, data.get(amount));
            }
        }
        ticket.put("paymentType", paymentType);
        ticket.put("paidBy", PAID_BY.get(paymentType));
        ticket.put("totalCharged", total);
        ticket.put("approvalCode", approvalCode);
        ticket.put("customerId", booking.passengerId == null ? "" : booking.passengerId);
        ticket.put("rating", true);
        ticket.put("travellerSignature", true);
        ticket.put("completedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        FleetStore.Receipt receipt = new FleetStore.Receipt(bookId, driver.userId, total, booking.currencyISO);
        receipt.ticket.putAll(ticket);
        // The report's view of the same trip.
        receipt.tip = number(ticket.get("tip"));
        receipt.tax = number(ticket.get("tax"));
        receipt.paidBy = PAID_BY.get(paymentType);
        receipt.reportPaymentType = paymentType == 0 ? 2 : 1;
        receipt.passengerId = booking.passengerId;
        receipt.customerName = text(ticket.get("customerName"));
        store.addReceipt(receipt);
        booking.status = "completed";

        Map<String, Object> payment = new LinkedHashMap<>();
        payment.put("approvalCode", approvalCode);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ticket", ticket);
        response.put("payment", payment);
        response.put("onShift", true);
        Map<String, Object> reply = payReply(200, bookId, null);
        reply.put("response", response);
        return reply;
    }

    /**
     * The bank's follow-up for a card it asks more of, or null when the card may be charged: 468
     * PIN / 469 OTP / 457 code asked (471 / 472 / 458 when wrong), or the 3-D Secure page's URL.
     */
    private static Map<String, Object> challenge(DispatchServer server, String challenge, String card, String answer, String bookId) {
        if (challenge == null) {
            return null;
        }
        String kind = challenge.substring(0, challenge.indexOf(':'));
        String code = challenge.substring(kind.length() + 1);
        String expected = kind.equals("PIN") || kind.equals("OTP") ? kind + code : code;
        if (answer.isEmpty()) {
            switch (kind) {
                case "PIN":
                    return payReply(468, bookId, null);
                case "OTP":
                    return payReply(469, bookId, null);
                case "CODE":
                    return payReply(457, bookId, null);
                default:
                    Map<String, Object> page = payReply(200, bookId, null);
                    page.put("url", server.getHttpUrl() + "/3ds/" + card);
                    return page;
            }
        }
        if (answer.equals(expected)) {
            return null;
        }
        return payReply(kind.equals("PIN") ? 471 : kind.equals("OTP") ? 472 : 458, bookId, null);
    }

    private static Map<String, Object> rate(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        FleetStore.Receipt receipt = store.getReceipt(text(data.get("bookId")));
        if (driver == null || receipt == null || !driver.userId.equals(receipt.driverId)) {
            return code(404);
        }
        receipt.liked = Boolean.TRUE.equals(data.get("like"));
        receipt.comment = text(data.get("comment"));
        return code(200);
    }

    private static Map<String, Object> sign(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        FleetStore.Receipt receipt = store.getReceipt(text(data.get("bookId")));
        if (driver == null || receipt == null || !driver.userId.equals(receipt.driverId)) {
            return code(404);
        }
        if (!"png".equals(data.get("type")) || text(data.get("data")).isEmpty()) {
            return code(406);
        }
        receipt.signature = text(data.get("data"));
        return code(200);
    }

    private static Map<String, Object> mail(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        FleetStore.Receipt receipt = store.getReceipt(text(data.get("bookId")));
        String email = text(data.get("email"));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (driver == null || receipt == null || !driver.userId.equals(receipt.driverId)) {
            reply.put("returnCode", "404");
        } else if (!email.contains("@")) {
            reply.put("returnCode", "406");
        } else {
            receipt.mailedTo.add(email);
            reply.put("returnCode", "200");
        }
        return reply;
    }

    /** The driver's paid receipts, newest first, {@code num} from {@code start}. */
    private static Map<String, Object> listTickets(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (driver == null) {
            reply.put("returnCode", "404");
            return reply;
        }
        List<FleetStore.Receipt> receipts = store.listReceipts(driver.userId);
        int start = (int) Math.min(receipts.size(), Math.max(0, number(data.get("start"))));
        int end = (int) Math.min(receipts.size(), start + Math.max(0, number(data.get("num"))));
        List<Map<String, Object>> page = new ArrayList<>();
        for (FleetStore.Receipt receipt : receipts.subList(start, end)) {
            Map<String, Object> ticket = new LinkedHashMap<>(receipt.ticket);
            ticket.put("travellerSignature", receipt.signature != null);
            page.add(ticket);
        }
        reply.put("returnCode", "200");
        reply.put("response", page);
        return reply;
    }

    private static Map<String, Object> payReply(int returnCode, String bookId, String message) {
        Map<String, Object> reply = code(returnCode);
        reply.put("bookId", bookId);
        reply.put("onShift", true);
        reply.put("response", java.util.Collections.singletonMap("onShift", true));
        if (message != null) {
            reply.put("message", message);
        }
        return reply;
    }

    private static Map<String, Object> code(int returnCode) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("returnCode", returnCode);
        return reply;
    }

    /** The card number of a swipe's track 2 (";number=YYMM...?"). */
    private static String trackNumber(String tracks) {
        int start = tracks.indexOf(';');
        int end = tracks.indexOf('=', start + 1);
        return start < 0 || end < 0 ? "" : tracks.substring(start + 1, end);
    }

    /** The expiry of track 2 as MM/YYYY. */
    private static String trackExpiry(String tracks) {
        int at = tracks.indexOf('=', tracks.indexOf(';') + 1);
        if (at < 0 || tracks.length() < at + 5) {
            return "";
        }
        return tracks.substring(at + 3, at + 5) + "/20" + tracks.substring(at + 1, at + 3);
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** True for an expiry (MM/YYYY or MM/YY) before this month, or one that can't be read. */
    private static boolean expired(String expiry) {
        String[] parts = expiry.split("/");
        try {
            int month = Integer.parseInt(parts[0].trim());
            int year = Integer.parseInt(parts[1].trim());
            if (year < 100) {
                year += 2000;
            }
            Calendar now = Calendar.getInstance();
            return year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        } catch (RuntimeException e) {
            return true;
        }
    }

    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String join(String first, String last) {
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}

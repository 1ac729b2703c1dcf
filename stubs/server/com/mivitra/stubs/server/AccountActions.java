/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of credit, reports and referral, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The actions of credit, reports and referral.
 *
 * Credit: a driver's balance per currency is the sum of the driver's deposits (top-ups by card,
 * edits by the fleet, deductions for bookings); a top-up charges a stored card or a new one (which
 * is then stored) and adds a deposit. Reports count the driver's receipts in the asked range and
 * currency, read in the app's time zone (sent URL-encoded twice). Referral: the HTTP calls name
 * the driver by the access token of /oauth/app/token (sent as "Authorization: Bearer"); the code
 * may be changed once, and the referral earnings are a percent of the trips of the passengers who
 * signed up with the code. The driver's details ("agree", "getDriverInfo") get the fleet's credit
 * settings, its referral program and the driver's code.
 */
final class AccountActions {

    private static final String DAY_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final ObjectMapper JSON = new ObjectMapper();

    private AccountActions() {
    }

    static void install(DispatchServer server) {
        FleetStore store = server.getStore();
        server.on("getCreditDriverBalances", (driver, data) -> balances(store, driver, data));
        server.on("getCurrenciesWithZone", (driver, data) -> currencies(store, text(data.get("fleetId"))));
        server.on("getListCard", (driver, data) -> cards(store, driver, data));
        server.on("topupDriverBalance", (driver, data) -> topUp(store, driver, data));
        server.on("deleteListCreditToken", (driver, data) -> deleteCards(store, driver, data));
        server.on("report_driver_deposit", (driver, data) -> deposits(store, driver, data));
        server.on("reportSettlement", (driver, data) -> earnings(store, driver, data));
        server.on("settlementHistory", (driver, data) -> settlements(store, driver, data));
        server.on("listTicketsReport", (driver, data) -> {
            try {
                return tickets(store, driver, data);
            } catch (JsonProcessingException e) {
                return code(500, e.getMessage());
            }
        });

        // The driver's details are answered by the sign-in actions (installed before these).
        for (String name : new String[]{"agree", "getDriverInfo"}) {
            DispatchServer.Action details = server.action(name);
            if (details != null) {
                server.on(name, (driver, data) -> withAccount(store, driver, details.answer(driver, data)));
            }
        }

        server.route("/oauth/app/token", (exchange, body) -> accessToken(store, exchange, body));
        server.route("/api/v3/referral/edit_code", (exchange, body) -> editCode(store, exchange, body));
        server.route("/api/v3/referral/edited_code", (exchange, body) -> lockCode(store, exchange));
        server.route("/api/v3/referral/get_histories", (exchange, body) -> referees(store, exchange, body));
        server.route("/api/setting/referral_social", (exchange, body) -> shareText(store, exchange));
        server.route("/api/v1/report/referral-earning", (exchange, body) -> referralEarnings(store, exchange, body));
    }

    /**
     * Adds to the driver's details (the reply to "agree" and "getDriverInfo") what credit and
     * referral read: fleet settings the fleet does not set otherwise (its currency, the card and
     * cash payment methods, the minimum top-ups), the referral program (referral) and the driver's
     * code (referralInfo).
     */
    @SuppressWarnings("unchecked")
    private static Object withAccount(FleetStore store, FleetStore.Driver driver, Object details) {
        if (driver == null || !(details instanceof Map) || !(((Map<?, ?>) details).get("fleetInfo") instanceof Map)) {
            return details;
        }
        Map<String, Object> reply = (Map<String, Object>) details;
        Map<String, Object> info = (Map<String, Object>) reply.get("fleetInfo");
        FleetStore.Fleet fleet = store.getFleet(driver.fleetId);
        Map<String, Object> currency = map("iso", fleet.currencyISO);
        currency.put("symbol", Currency.getInstance(fleet.currencyISO).getSymbol(Locale.US));
        List<Object> currencies = new ArrayList<>();
        currencies.add(currency);
        Map<String, Object> credit = map("type", "credit");
        credit.put("gateway", fleet.cardGateway);
        credit.put("isActive", true);
        credit.put("zipCode", map("enable", false));
        Map<String, Object> cash = map("type", "cash");
        cash.put("isActive", true);
        List<Object> payments = new ArrayList<>();
        payments.add(credit);
        payments.add(cash);
        List<Object> minimums = new ArrayList<>();
        for (Map.Entry<String, Double> minimum : fleet.minimumTopUp.entrySet()) {
            minimums.add(amount(minimum.getKey(), minimum.getValue()));
        }
        info.putIfAbsent("currencies", currencies);
        info.putIfAbsent("fleetCurrencies", currencies);
        info.putIfAbsent("paymentClearanceHouses", payments);
        info.putIfAbsent("minimumByCurrencies", minimums);
        info.putIfAbsent("referralActive", fleet.referralPromoCode != null);
        if (fleet.referralPromoCode == null) {
            return reply;
        }
        List<Object> maximum = new ArrayList<>();
        maximum.add(amount(fleet.currencyISO, fleet.referralMaximum));
        Map<String, Object> settlement = map("value", fleet.referralPercent);
        settlement.put("maximum", maximum);
        Map<String, Object> driverShare = map("type", "settlement");
        driverShare.put("money", new ArrayList<>());
        driverShare.put("settlement", settlement);
        Map<String, Object> firstPackage = map("driver", driverShare);
        firstPackage.put("passenger", map("promoCode", fleet.referralPromoCode));
        Map<String, Object> referral = map("isActive", true);
        referral.put("firstPackage", firstPackage);
        reply.put("referral", referral);
        if (driver.referralCode != null) {
            reply.put("referralInfo", referralInfo(driver));
        }
        return reply;
    }

    // region credit

    /** With minimum, the balances and the fleet's minimum top-ups; without, the balances alone. */
    private static Object balances(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        if (driver == null) {
            return new ArrayList<>();
        }
        List<Object> balances = new ArrayList<>();
        for (Map.Entry<String, Double> balance : store.balancesOf(driver).entrySet()) {
            balances.add(amount(balance.getKey(), balance.getValue()));
        }
        if (!Boolean.TRUE.equals(data.get("minimum"))) {
            return balances;
        }
        List<Object> minimums = new ArrayList<>();
        for (Map.Entry<String, Double> minimum : store.getFleet(driver.fleetId).minimumTopUp.entrySet()) {
            minimums.add(amount(minimum.getKey(), minimum.getValue()));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("creditBalances", balances);
        reply.put("driverDeposit", map("minimumByCurrencies", minimums));
        return reply;
    }

    /** The fleet's currency with its zones (code 1), or code 404 for an unknown fleet. */
    private static Object currencies(FleetStore store, String fleetId) {
        FleetStore.Fleet fleet = store.getFleet(fleetId);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (fleet == null) {
            reply.put("returnCode", 404);
            return reply;
        }
        List<Object> zones = new ArrayList<>();
        for (Map.Entry<String, String> zone : fleet.zones.entrySet()) {
            Map<String, Object> json = map("id", zone.getKey());
            json.put("zoneName", zone.getValue());
            zones.add(json);
        }
        Map<String, Object> currency = map("iso", fleet.currencyISO);
        currency.put("symbol", Currency.getInstance(fleet.currencyISO).getSymbol(Locale.US));
        currency.put("zones", zones);
        List<Object> currencies = new ArrayList<>();
        currencies.add(currency);
        reply.put("returnCode", 1);
        reply.put("currencies", currencies);
        return reply;
    }

    /** The driver's stored cards and the gateway that charges them (for the zone asked, if any). */
    private static Object cards(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (driver == null) {
            reply.put("returnCode", 401);
            return reply;
        }
        FleetStore.Fleet fleet = store.getFleet(driver.fleetId);
        List<Object> cards = new ArrayList<>();
        for (FleetStore.Card card : store.cardsOf(driver.userId)) {
            Map<String, Object> json = map("type", 0);
            json.put("cardType", card.cardType);
            json.put("cardMask", card.cardMask);
            json.put("expiredDate", card.expiredDate);
            json.put("cardHolder", card.cardHolder);
            json.put("localToken", card.localToken);
            json.put("gateway", card.gateway);
            json.put("isDefaultCard", cards.isEmpty());
            cards.add(json);
        }
        Map<String, Object> gateway = map("type", "credit");
        gateway.put("gateway", fleet.cardGateway);
        gateway.put("isActive", true);
        gateway.put("zipCode", map("enable", false));
        List<Object> gateways = new ArrayList<>();
        gateways.add(gateway);
        reply.put("returnCode", 200);
        reply.put("data", cards);
        reply.put("paymentClearanceHouses", gateways);
        reply.put("isCrossZone", false);
        String zoneId = text(data.get("zoneId"));
        reply.put("zoneId", fleet.zones.containsKey(zoneId) ? zoneId : driver.zoneId);
        return reply;
    }

    /**
     * Charges a stored card (localToken) or a new card (card fields, then stored) and adds the
     * amount to the driver's balance: code 200. Code 400 for an amount below the fleet's minimum,
     * 404 for an unknown card, 461 for a card number that is not valid.
     */
    private static Object topUp(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        if (driver == null) {
            return code(401, "Not signed in");
        }
        FleetStore.Fleet fleet = store.getFleet(driver.fleetId);
        String currencyISO = data.containsKey("currencyISO") ? text(data.get("currencyISO")) : fleet.currencyISO;
        double amount = number(data.get("amount"));
        double minimum = fleet.minimumTopUp.getOrDefault(currencyISO, 0.0);
        if (amount <= 0 || amount < minimum) {
            return code(400, "The least top-up is " + minimum + " " + currencyISO);
        }
        FleetStore.Card card;
        if (data.containsKey("localToken")) {
            card = store.getCard(driver.userId, text(data.get("localToken")));
            if (card == null) {
                return code(404, "Unknown card");
            }
        } else {
            String number = text(data.get("cardNumber")).replaceAll("\\s", "");
            if (!luhn(number)) {
                return code(461, "Card number not valid");
            }
            card = new FleetStore.Card(store.newCardToken(), driver.userId);
            card.cardType = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard"
                    : number.startsWith("3") ? "American Express" : "Discover";
            card.cardMask = "XXXXXXXXXXXX" + number.substring(number.length() - 4);
            card.cardHolder = text(data.get("cardHolder"));
            card.expiredDate = text(data.get("expiredDate"));
            card.gateway = fleet.cardGateway;
            store.addCard(card);
        }
        store.addDeposit(new FleetStore.Deposit(driver.userId, currencyISO, amount, 0, card.cardMask));
        Map<String, Object> reply = code(200, "");
        reply.put("balance", store.balancesOf(driver).get(currencyISO));
        return reply;
    }

    private static Object deleteCards(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        int deleted = 0;
        if (driver != null && data.get("listCard") instanceof List) {
            for (Object card : (List<?>) data.get("listCard")) {
                if (card instanceof Map && store.removeCard(driver.userId, text(((Map<?, ?>) card).get("localToken")))) {
                    deleted++;
                }
            }
        }
        Map<String, Object> reply = code(200, "");
        reply.put("deleted", deleted);
        return reply;
    }

    /** A page ({from, size}) of the driver's deposits, newest first. */
    private static Object deposits(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        List<FleetStore.Deposit> all = driver == null ? new ArrayList<>() : store.depositsOf(driver.userId);
        List<Object> list = new ArrayList<>();
        for (FleetStore.Deposit deposit : page(all, data.get("from"), data.get("size"))) {
            Map<String, Object> json = map("amount", deposit.amount);
            json.put("currency", deposit.currencyISO);
            json.put("dateAndTime", iso(deposit.time));
            json.put("reason", deposit.reason);
            json.put("type", deposit.type);
            list.add(json);
        }
        return map("list", list);
    }
    // endregion

    // region reports

    /** The driver's receipts completed in the asked range, in the asked currency. */
    private static List<FleetStore.Receipt> receipts(FleetStore store, FleetStore.Driver driver, Map<String, ?> data,
                                                     String zoneKey) {
        List<FleetStore.Receipt> result = new ArrayList<>();
        long[] range = range(data, zoneKey);
        if (driver == null || range == null) {
            return result;
        }
        for (FleetStore.Receipt receipt : store.receiptsOf(driver.userId)) {
            if (receipt.completedAt >= range[0] && receipt.completedAt <= range[1]
                    && receipt.currencyISO.equals(data.get("currencyISO"))) {
                result.add(receipt);
            }
        }
        result.sort((a, b) -> Long.compare(b.completedAt, a.completedAt));
        return result;
    }

    /** Earnings of the range: rides, payments, tips, cash, deductions and referral earnings. */
    private static Object earnings(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        if (driver == null) {
            return code(401, "Not signed in");
        }
        double payments = 0;
        double tips = 0;
        double taxes = 0;
        double cash = 0;
        List<FleetStore.Receipt> receipts = receipts(store, driver, data, "timezone");
        for (FleetStore.Receipt receipt : receipts) {
            payments += receipt.total;
            tips += receipt.tip;
            taxes += receipt.tax;
            if (receipt.reportPaymentType == 2) {
                cash += receipt.total;
            }
        }
        long[] range = range(data, "timezone");
        if (range == null) {
            return code(400, "startDate and endDate are yyyy-MM-dd HH:mm:ss");
        }
        double deductions = 0;
        for (FleetStore.Deposit deposit : store.depositsOf(driver.userId)) {
            if (deposit.type == 2 && deposit.time >= range[0] && deposit.time <= range[1]
                    && deposit.currencyISO.equals(data.get("currencyISO"))) {
                deductions -= deposit.amount;
            }
        }
        double referral = 0;
        for (Map<String, Object> trip : referredTrips(store, driver, data, "timezone")) {
            referral += (Double) trip.get("referralEarning");
        }
        double gross = payments - taxes;
        double net = gross - deductions;
        Map<String, Object> response = map("totalRides", receipts.size());
        response.put("ridePayments", payments);
        response.put("tip", tips);
        response.put("grossEarning", gross);
        response.put("totalCash", cash);
        response.put("transactionFee", 0.0);
        response.put("driverDeduction", deductions);
        response.put("netEarning", net);
        response.put("referralEarning", referral);
        response.put("totalEarning", net + referral);
        Map<String, Object> reply = map("returnCode", 200);
        reply.put("response", response);
        return reply;
    }

    /** A page ({start, num}) of the driver's settlements in the currency, with their total; 405 when none. */
    private static Object settlements(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        List<FleetStore.Settlement> all = driver == null ? new ArrayList<>()
                : store.settlementsOf(driver.userId, text(data.get("currencyISO")));
        if (all.isEmpty()) {
            return map("returnCode", 405);
        }
        SimpleDateFormat format = format(DAY_TIME, zone(data.get("timezone")));
        List<Object> list = new ArrayList<>();
        for (FleetStore.Settlement settlement : page(all, data.get("start"), data.get("num"))) {
            Map<String, Object> json = map("paidAmount", settlement.paidAmount);
            json.put("settledDate", format.format(new Date(settlement.settledAt)));
            json.put("rangeFrom", format.format(new Date(settlement.rangeFrom)));
            json.put("rangeTo", format.format(new Date(settlement.rangeTo)));
            list.add(json);
        }
        double paid = 0;
        for (FleetStore.Settlement settlement : all) {
            paid += settlement.paidAmount;
        }
        Map<String, Object> total = map("totalTransaction", all.size());
        total.put("totalDispatch", all.size());
        total.put("totalAmount", paid);
        Map<String, Object> response = map("settlement", list);
        response.put("total", total);
        Map<String, Object> reply = map("returnCode", 200);
        reply.put("response", response);
        return reply;
    }

    /**
     * A page ({start, num}) of the driver's receipts of one payment type (0 all) in the range and
     * currency, with the totals of all of them (as JSON text).
     */
    private static Object tickets(FleetStore store, FleetStore.Driver driver, Map<String, Object> data)
            throws JsonProcessingException {
        if (driver == null) {
            return code(401, "Not signed in");
        }
        int type = (int) number(data.get("paymentType"));
        List<FleetStore.Receipt> all = new ArrayList<>();
        for (FleetStore.Receipt receipt : receipts(store, driver, data, "timezone")) {
            if (type == 0 || receipt.reportPaymentType == type) {
                all.add(receipt);
            }
        }
        List<Object> tickets = new ArrayList<>();
        for (FleetStore.Receipt receipt : page(all, data.get("start"), data.get("num"))) {
            Map<String, Object> json = map("bookId", receipt.bookId);
            json.put("paidBy", receipt.paidBy);
            json.put("completedTime", iso(receipt.completedAt));
            json.put("createdTime", iso(receipt.completedAt));
            json.put("currencyISO", receipt.currencyISO);
            putAmounts(json, fare(receipt), number(receipt.ticket.get("subTotal")), receipt.total, receipt.tip, receipt.tax);
            tickets.add(json);
        }
        double fares = 0;
        double subTotal = 0;
        double total = 0;
        double tips = 0;
        double taxes = 0;
        for (FleetStore.Receipt receipt : all) {
            fares += fare(receipt);
            subTotal += number(receipt.ticket.get("subTotal"));
            total += receipt.total;
            tips += receipt.tip;
            taxes += receipt.tax;
        }
        Map<String, Object> totals = map("totalReceipts", all.size());
        putAmounts(totals, fares, subTotal, total, tips, taxes);
        totals.put("tipActive", true);
        totals.put("taxActive", true);
        Map<String, Object> response = map("ticket", tickets);
        response.put("total", JSON.writeValueAsString(totals));
        Map<String, Object> reply = map("returnCode", 200);
        reply.put("response", response);
        return reply;
    }

    /** The fare the payment stored with the receipt; for a receipt stored without one, its total less tip and tax. */
    private static double fare(FleetStore.Receipt receipt) {
        Object fare = receipt.ticket.get("fare");
        return fare != null ? number(fare) : receipt.total - receipt.tip - receipt.tax;
    }

    private static void putAmounts(Map<String, Object> json, double fare, double subTotal, double total, double tip,
                                   double tax) {
        json.put("fare", fare);
        json.put("tip", tip);
        json.put("tax", tax);
        json.put("subTotal", subTotal);
        json.put("total", total);
        json.put("ridePayment", total);
        json.put("grossEarning", total - tax);
        json.put("netEarning", total - tax);
    }

    // endregion

    // region referral

    /** Body {phone, countryCode, fleetId}: a token for the fleet's driver with that phone number, 401 for none. */
    private static void accessToken(FleetStore store, HttpExchange exchange, Map<?, ?> body) throws IOException {
        FleetStore.Driver driver = null;
        if (body != null) {
            int country = PhoneNumberUtil.getInstance().getCountryCodeForRegion(text(body.get("countryCode")));
            driver = store.findDriverByPhone(text(body.get("fleetId")), "+" + country, text(body.get("phone")));
        }
        if (driver == null) {
            FleetHttpApi.send(exchange, 401, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (store) {
            driver.accessTokens.add(token);
        }
        Map<String, Object> reply = map("access_token", token);
        reply.put("expires_in", 3600);
        FleetHttpApi.send(exchange, 200, reply);
    }

    private static FleetStore.Driver caller(FleetStore store, HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        FleetStore.Driver driver = store.findDriverByAccessToken(header == null ? null : header.replaceFirst("^Bearer ", ""));
        if (driver == null) {
            FleetHttpApi.send(exchange, 401, map("code", "Unauthorized"));
        }
        return driver;
    }

    /** Body {code}: the new code, once; a code another driver of the fleet has is refused. */
    private static void editCode(FleetStore store, HttpExchange exchange, Map<?, ?> body) throws IOException {
        FleetStore.Driver driver = caller(store, exchange);
        if (driver == null) {
            return;
        }
        String code = body == null ? "" : text(body.get("code")).trim();
        FleetStore.Driver holder = store.findDriverByReferralCode(driver.fleetId, code);
        Map<String, Object> reply;
        synchronized (store) {
            if (driver.referralCodeEdited) {
                reply = map("code", "CodeUpdatedAlready");
                reply.put("details", "The referral code can be changed once");
            } else if (code.isEmpty() || (holder != null && holder != driver)) {
                reply = map("code", "CodeAlreadyExists");
                reply.put("details", code + " is taken");
            } else {
                driver.referralCode = code;
                driver.referralCodeEdited = true;
                reply = null;
            }
        }
        FleetHttpApi.send(exchange, reply == null ? 200 : 400, reply == null ? referralInfo(driver) : reply);
    }

    /** Locks the driver's code as it is. */
    private static void lockCode(FleetStore store, HttpExchange exchange) throws IOException {
        FleetStore.Driver driver = caller(store, exchange);
        if (driver != null) {
            driver.referralCodeEdited = true;
            FleetHttpApi.send(exchange, 200, referralInfo(driver));
        }
    }

    private static Map<String, Object> referralInfo(FleetStore.Driver driver) {
        Map<String, Object> info = map("code", driver.referralCode);
        info.put("isEdited", driver.referralCodeEdited);
        return info;
    }

    /** Body {skip, limit}: the passengers who signed up with the driver's code, and how many have ridden. */
    private static void referees(FleetStore store, HttpExchange exchange, Map<?, ?> body) throws IOException {
        FleetStore.Driver driver = caller(store, exchange);
        if (driver == null) {
            return;
        }
        List<FleetStore.Referee> all = store.refereesOf(driver.userId);
        List<Object> list = new ArrayList<>();
        int active = 0;
        for (FleetStore.Referee referee : all) {
            active += referee.active ? 1 : 0;
        }
        for (FleetStore.Referee referee : page(all, body == null ? 0 : body.get("skip"), body == null ? 20 : body.get("limit"))) {
            Map<String, Object> json = map("name", referee.name);
            json.put("phone", referee.phone);
            json.put("createdDate", iso(referee.createdAt));
            list.add(json);
        }
        Map<String, Object> reply = map("list", list);
        reply.put("activeReferees", active);
        FleetHttpApi.send(exchange, 200, reply);
    }

    /** Query fleetId, promo, referral_code: the text and subject a driver shares. */
    private static void shareText(FleetStore store, HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
        }
        FleetStore.Fleet fleet = store.getFleet(query.get("fleetId"));
        if (fleet == null) {
            FleetHttpApi.send(exchange, 404, map("code", "FleetNotFound"));
            return;
        }
        Map<String, Object> social = map("sendReferralsCodeSubject", "Ride with " + fleet.name);
        social.put("sendReferralsCode", "Sign up with " + fleet.name + " using my referral code "
                + query.get("referral_code") + " and get promo " + query.get("promo") + " on your first ride.");
        FleetHttpApi.send(exchange, 200, map("socialMedia", social));
    }

    /**
     * Body {fleetId, from, size, criteria{startDate, endDate, referralCode, timezone, currencyISO}}:
     * a page of the trips of the passengers the code's driver referred, with the totals.
     */
    private static void referralEarnings(FleetStore store, HttpExchange exchange, Map<?, ?> body) throws IOException {
        Map<?, ?> criteria = body == null || !(body.get("criteria") instanceof Map) ? null : (Map<?, ?>) body.get("criteria");
        FleetStore.Driver driver = criteria == null ? null
                : store.findDriverByReferralCode(text(body.get("fleetId")), text(criteria.get("referralCode")));
        if (driver == null) {
            FleetHttpApi.send(exchange, 200, map("returnCode", 405));
            return;
        }
        List<Map<String, Object>> all = referredTrips(store, driver, criteria, "timezone");
        double subTotal = 0;
        double earning = 0;
        for (Map<String, Object> trip : all) {
            subTotal += (Double) trip.get("subTotal");
            earning += (Double) trip.get("referralEarning");
        }
        Map<String, Object> total = map("totalBookings", all.size());
        total.put("size", all.size());
        total.put("totalAmount", subTotal);
        total.put("subTotal", subTotal);
        total.put("referralEarning", earning);
        Map<String, Object> response = map("ticket", page(all, body.get("from"), body.get("size")));
        response.put("total", total);
        Map<String, Object> reply = map("returnCode", all.isEmpty() ? 405 : 200);
        reply.put("response", response);
        FleetHttpApi.send(exchange, 200, reply);
    }

    /** The trips of the driver's referees in the range and currency, each with the driver's earning. */
    private static List<Map<String, Object>> referredTrips(FleetStore store, FleetStore.Driver driver, Map<?, ?> criteria,
                                                           String zoneKey) {
        List<Map<String, Object>> trips = new ArrayList<>();
        long[] range = range(criteria, zoneKey);
        FleetStore.Fleet fleet = store.getFleet(driver.fleetId);
        for (FleetStore.Receipt receipt : store.referredTripsOf(driver.userId)) {
            if (range == null || receipt.completedAt < range[0] || receipt.completedAt > range[1]
                    || !receipt.currencyISO.equals(criteria.get("currencyISO"))) {
                continue;
            }
            Map<String, Object> json = map("bookingId", receipt.bookId);
            json.put("date", iso(receipt.completedAt));
            json.put("bookFrom", "Passenger app");
            json.put("paidBy", receipt.paidBy);
            json.put("customerName", receipt.customerName);
            json.put("subTotal", number(receipt.ticket.get("subTotal")));
            json.put("totalAmount", receipt.total);
            json.put("currencyISO", receipt.currencyISO);
            json.put("referralType", "percent");
            json.put("referralPercent", fleet.referralPercent);
            double earning = Math.round(number(receipt.ticket.get("subTotal")) * fleet.referralPercent) / 100.0;
            json.put("referralMaxAmount", fleet.referralMaximum);
            json.put("isReferralMaxAmount", earning > fleet.referralMaximum);
            json.put("referralEarning", Math.min(earning, fleet.referralMaximum));
            trips.add(json);
        }
        return trips;
    }
    // endregion

    // region helpers

    /** {startDate, endDate} read in the zone of {@code zoneKey} (URL-encoded twice), as ms; null if unreadable. */
    private static long[] range(Map<?, ?> data, String zoneKey) {
        SimpleDateFormat format = format(DAY_TIME, zone(data.get(zoneKey)));
        try {
            return new long[]{format.parse(text(data.get("startDate"))).getTime(),
                    format.parse(text(data.get("endDate"))).getTime() + 999};
        } catch (ParseException e) {
            return null;
        }
    }

    private static TimeZone zone(Object encoded) {
        return TimeZone.getTimeZone(decode(decode(text(encoded))));
    }

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    private static String iso(long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("GMT")).format(new Date(time));
    }

    private static <T> List<T> page(List<T> all, Object from, Object size) {
        int start = (int) Math.min(Math.max(0, number(from)), all.size());
        int end = (int) Math.min(all.size(), start + Math.max(0, number(size)));
        return new ArrayList<>(all.subList(start, end));
    }

    private static Map<String, Object> amount(String currencyISO, double value) {
        Map<String, Object> amount = map("currencyISO", currencyISO);
        amount.put("value", value);
        return amount;
    }

    private static Map<String, Object> code(int returnCode, String message) {
        Map<String, Object> reply = map("returnCode", returnCode);
        reply.put("message", message);
        return reply;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static double number(Object value) {
        try {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }
    // endregion
}

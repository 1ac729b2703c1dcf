/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the in-memory state it
 * answers from (fleets with their fleet codes, drivers, cars, bookings and receipts).
 */
package com.mivitra.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Everything the stand-in knows, kept in memory; every method is synchronized because the socket
 * and HTTP threads share it. withSampleData() gives two active fleets and one inactive one.
 */
public class FleetStore {

    public static class Fleet {
        public final String fleetId;
        public String name;
        public boolean active;
        /** Drivers must send their password when they register. */
        public boolean passwordRequired;
        /** 1 when drivers sign in with a username, 0 with a phone number. */
        public int regBy;
        public boolean smsVerifyDriver = true;
        public int logLevel = 4;
        public String currencyISO = "USD";
        /** Metered fare: a flag fall plus a rate per kilometre of the trip. */
        public double flagFall = 3.5;
        public double farePerKm = 1.2;
        /** Each vehicle type's factor on the map server's durations for the ETA (getIconMapAndFactor); 1 for a type not here. */
        public final Map<String, Double> timeFactors = new LinkedHashMap<>();
        /** Trip settings the app asks for (getFleetInfo). */
        public boolean editDestination = true;
        public boolean pobTimer = true;
        /** The deposit a driver must keep, in the fleet's currency. */
        public double minimumDeposit = 10;
        /** Street hails are taken within zoneRadius metres of zoneCentre (anywhere without a centre). */
        public Place zoneCentre;
        public double zoneRadius = 20000;
        /** The police number of the fleet's zone (getSOSPhoneNumber); outside the zone the app dials the fleet's own default. */
        public String sosPhoneNumber;
        public final List<Banner> banners = new ArrayList<>();
        /** Driver deposits: the least a driver may top up, per currency. */
        public final Map<String, Double> minimumTopUp = new LinkedHashMap<>();
        /** Zone names by zone id; a multi-gateway fleet charges top-ups by zone. */
        public final Map<String, String> zones = new LinkedHashMap<>();
        /** Referral program: the referring driver's percent of a referred passenger's trip, and the passengers' promo code. */
        public double referralPercent = 10;
        public double referralMaximum = 50;
        public String referralPromoCode;
        /**
         * Payment methods drivers take (the app's types: cash, credit, fleetCard, B2BTerminal,
         * QRCode, ApplePay), the gateway that charges typed cards and whether it needs an e-mail,
         * the most a receipt may total (0: no limit) and the Stripe publishable key: set by
         * setPayment, which puts them in settings as the app reads them.
         */
        public List<String> paymentMethods;
        public String cardGateway;
        public boolean cardRequireEmail;
        public double paymentLimit;
        public String stripePublicKey;
        /** Fare rules of a receipt: tax and tip in percent of the sub-total, the minimum fare. */
        public double taxPercent = 10;
        public double tipPercent = 0;
        public double minimumFare = 5;
        /** More of the fleet's settings, sent as the app's AppConfig reads them (carHailing, standInQueue...). */
        public final Map<String, Object> settings = new LinkedHashMap<>();
        /**
         * Receipt settings, sent as the app's TripFare reads them: the pricing type, the parts the driver may
         * edit, the parts shown (tip, toll, other fees and their note, rush hour, heavy traffic, tech fee,
         * airport, meet driver, booking fee) and their amounts (rushHour, or surchargeFee percent of the fare
         * when surchargeType is "percent").
         */
        public final Map<String, Object> receiptSettings = new LinkedHashMap<>();

        public Fleet(String fleetId, String name, boolean active) {
            this.fleetId = fleetId;
            this.name = name;
            this.active = active;
            for (String flag : new String[]{"editBasicFare", "editTip", "editTax", "tipActive", "editOtherFees", "tollFeeActive",
                    "otherFeeActive", "addNote", "rushHourActive", "heavyTrafficActive", "techFeeActive", "airportActive", "meetDriverActive"}) {
                receiptSettings.put(flag, flag.startsWith("edit") || flag.equals("tipActive"));
            }
            receiptSettings.put("pricingType", 0);
            receiptSettings.put("bookingFeeActive", 0);
            setPayment(java.util.Arrays.asList("cash", "credit"), "Braintree", false, 0, null);
        }

        public void setPayment(List<String> methods, String gateway, boolean requireEmail, double limit, String stripeKey) {
            paymentMethods = methods;
            cardGateway = gateway;
            cardRequireEmail = requireEmail;
            paymentLimit = limit;
            stripePublicKey = stripeKey;
            List<Map<String, Object>> houses = new ArrayList<>();
            for (String type : methods) {
                Map<String, Object> method = new LinkedHashMap<>();
                method.put("type", type);
                method.put("gateway", type.equals("credit") ? gateway : "");
                method.put("isActive", true);
                method.put("requireEmail", type.equals("credit") && requireEmail);
                houses.add(method);
            }
            Map<String, Object> currencyLimit = new LinkedHashMap<>();
            currencyLimit.put("currencyISO", currencyISO);
            currencyLimit.put("value", limit);
            Map<String, Object> limitation = new LinkedHashMap<>();
            limitation.put("enable", limit > 0);
            limitation.put("limitationByCurrencies", java.util.Collections.singletonList(currencyLimit));
            Map<String, Object> currency = new LinkedHashMap<>();
            currency.put("iso", currencyISO);
            currency.put("symbol", currencyISO);
            settings.put("currencies", java.util.Collections.singletonList(currency));
            settings.put("paymentClearanceHouses", houses);
            settings.put("showEnterCard", methods.contains("credit"));
            settings.put("paymentLimitation", limitation);
            settings.put("publicKey", stripeKey);
            settings.put("publicKeyQUp", stripeKey);
        }
    }

    public static class Driver {
        public final String userId;
        public final String fleetId;
        /** Country calling code and national number, as the app's register sends them. */
        public String phoneCountry;
        public String phoneNumber;
        public String userName;
        public String password;
        public String firstName;
        public String lastName;
        public String email;
        public String driverType = "Fleet Driver";
        public String licenseNumber;
        public String nationalId;
        public String companyName;
        public String zoneId;
        public boolean forceMeter;
        public String carId;
        public String deviceToken;
        /**
         * Servers (dispatch, map, report) of a test account: its first register on a device is
         * answered with code 14 and these servers.
         */
        public String[] testingServers;
        /** The driver has worked the shift's limit: booking in is refused (2) until a new shift. */
        public boolean shiftOver;
        /** OAuth access tokens handed to the driver's app. */
        public final List<String> accessTokens = new ArrayList<>();
        /** The driver's referral code, which the driver may change once. */
        public String referralCode;
        public boolean referralCodeEdited;
        /** The avatar's path under the image URL (editProfile). */
        public String avatar;
        /** Passengers' likes and dislikes, and their stars over so many ratings. */
        public int liked;
        public int disLiked;
        public int ratingStars;
        public int ratingTimes;
        /** The weekly shift: its name and each day's hours, Monday first. */
        public String shiftName;
        public String[] shiftDays = new String[7];
        /** Accepted the licence agreement ("agree"). */
        public boolean agreed;
        /** "bookIn" (available) or "bookOff". */
        public String status = "bookOff";
        /** The last code sent by SMS to sign in with (fleets with smsVerifyDriver and no password). */
        public String smsCode;

        public Driver(String userId, String fleetId) {
            this.userId = userId;
            this.fleetId = fleetId;
        }
    }

    public static class Car {
        public final String carId;
        public final String fleetId;
        public String plateNumber;
        public String vehicleType;
        /** The fleet's own number for the car (the app's vhcId). */
        public String carNumber;

        public Car(String carId, String fleetId, String plateNumber, String vehicleType) {
            this.carId = carId;
            this.fleetId = fleetId;
            this.plateNumber = plateNumber;
            this.vehicleType = vehicleType;
        }
    }

    public static class Place {
        public final String address;
        public final double latitude;
        public final double longitude;
        /** Sent with a geocoded address (map server); may be null. */
        public String city;
        public String zipCode;
        /** The place's time zone id, in which its times are shown. */
        public String timezone = "UTC";

        public Place(String address, double latitude, double longitude) {
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("address", address);
            json.put("timezone", timezone);
            // geo arrays are [longitude, latitude].
            List<Double> geo = new ArrayList<>();
            geo.add(longitude);
            geo.add(latitude);
            json.put("geo", geo);
            if (timezone != null) {
                json.put("timezone", timezone);
            }
            return json;
        }
    }

    public static class Booking {
        public String bookId;
        public String fleetId;
        public String driverId;
        /** offered, booked, arrived, engaged, droppedOff, confirmed (a reservation accepted), noShow, or canceled. */
        public String status;
        public Place pickup;
        public Place destination;
        public String vehicleType;
        public String passengerFirstName;
        public String passengerLastName;
        public String passengerPhone;
        public String passengerId;
        public String note = "";
        public double estimatedFare;
        /** How long the driver has to answer an offer, in milliseconds. */
        public long offerInterval = 30000;
        public String bookFrom = "CC";
        public String currencyISO = "USD";
        /** The fare the car's meter gave at the drop-off (getFleetFareForHW), and the meter's own record. */
        public double meterFare;
        public String meterData;
        /** When it was offered (the driver's time to answer runs from here). */
        public long offeredAt;
        public boolean received;
        public boolean arrived;
        public List<Place> extraDestinations = new ArrayList<>();
        /** Chat of the booking, in order: each {id, body, date, fromDriver}. */
        public List<Map<String, Object>> messages = new ArrayList<>();
        /** The booking's additional services ({name, fee, active}), charged on its receipt. */
        public List<Map<String, Object>> services = new ArrayList<>();
        /** A reservation, for pickUpTime. */
        public boolean reservation;
        /** When the passenger is to be picked up (in the pickup's time zone); null: now. */
        public String pickUpTime;
        /** The passenger's flight (an airport trip), or null. */
        public Flight flight;
        /** Where the passenger shares their position from ([lng, lat]), or null when they do not. */
        public double[] passengerGeo;
        /** The SOS alerts the driver raised on this booking, each the position [lng, lat] sent. */
        public List<List<?>> sosAlerts = new ArrayList<>();
        /** When the passenger was picked up (ms); the distance driven (metres) sent at the drop-off or a meter trip's payment. */
        public long pickedUpAt;
        public double distance;

        /**
         * The booking as the app reads it (Booking.BookingJsonAdapter).
         */
        Map<String, Object> toJson() {
            Map<String, Object> request = new LinkedHashMap<>();
            request.put("pickup", pickup.toJson());
            if (destination != null) {
                request.put("destination", destination.toJson());
            }
            List<Map<String, Object>> extras = new ArrayList<>();
            for (Place extra : extraDestinations) {
                extras.add(extra.toJson());
            }
            request.put("extraDestination", extras);
            List<String> vehicleTypes = new ArrayList<>();
            vehicleTypes.add(vehicleType);
            request.put("vehicleType", vehicleTypes);
            request.put("note", note);
            if (pickUpTime != null) {
                request.put("pickUpTime", pickUpTime);
            }
            request.put("tip", 0);
            request.put("psgFleetId", fleetId);
            request.put("services", services);
            Map<String, Object> fare = new LinkedHashMap<>();
            fare.put("etaFare", estimatedFare);
            Map<String, Object> estimate = new LinkedHashMap<>();
            estimate.put("fare", fare);
            request.put("estimate", estimate);

            Map<String, Object> psgInfo = new LinkedHashMap<>();
            psgInfo.put("firstName", passengerFirstName);
            psgInfo.put("lastName", passengerLastName);
            psgInfo.put("phone", passengerPhone);
            psgInfo.put("userId", passengerId);
            psgInfo.put("rank", 0);
            psgInfo.put("shareLocation", passengerGeo != null);
            if (passengerGeo != null) {
                psgInfo.put("geo", java.util.Arrays.asList(passengerGeo[0], passengerGeo[1]));
            }
            if (flight != null) {
                request.put("moreInfo", java.util.Collections.singletonMap("flightInfo", flight.toJson()));
            }

            Map<String, Object> json = new LinkedHashMap<>();
            json.put("bookId", bookId);
            json.put("fleetId", fleetId);
            json.put("status", status);
            json.put("offerInterval", offerInterval);
            json.put("bookFrom", bookFrom);
            json.put("currencyISO", currencyISO);
            json.put("pricingType", 0);
            json.put("request", request);
            json.put("psgInfo", psgInfo);
            json.put("reservation", reservation);
            json.put("dispatchRideSharing", false);
            return json;
        }
    }

    /**
     * A passenger's flight as the flight tracker knows it: times in epoch seconds, the terminals and
     * gates, and its events in order (filed, departure, arrival, cancelled, diverted...).
     */
    public static class Flight {
        public final String airline;
        public final String flightNumber;
        public final String ident;
        public final long departureTime;
        public final long arrivalTime;
        /** How the driver meets the passenger: 0 at the curb, 1 meet and greet with a name board. */
        public int meetType = 1;
        public String terminalOrig, gateOrig, terminalDest, gateDest, origin, destination;
        /** Minutes late, for the estimated times. */
        public int delayMinutes;
        public final List<String> events = new ArrayList<>();

        public Flight(String airline, String flightNumber, long departureTime, long arrivalTime) {
            this.airline = airline;
            this.flightNumber = flightNumber;
            this.ident = airline + flightNumber;
            this.departureTime = departureTime;
            this.arrivalTime = arrivalTime;
            events.add("filed");
        }

        /** The flight as a booking carries it (request.moreInfo.flightInfo). */
        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("flightNumber", flightNumber);
            json.put("airline", airline);
            json.put("type", meetType);
            json.put("ident", ident);
            json.put("departuretime", departureTime);
            json.put("arrivaltime", arrivalTime);
            return json;
        }
    }

    /** A banner ad: its image path under the image URL, and what a tap offers. */
    public static class Banner {
        public final String url;
        /** "Link to website", "Make a call" or "Send an email". */
        public final String action;
        public final String txtAction;

        public Banner(String url, String action, String txtAction) {
            this.url = url;
            this.action = action;
            this.txtAction = txtAction;
        }
    }

    /** A taxi rank queue: drivers in the order they joined. */
    public static class Queue {
        public final String queueId;
        public final String fleetId;
        public final String name;
        public final Place place;
        public final List<String> driverIds = new ArrayList<>();

        public Queue(String queueId, String fleetId, String name, Place place) {
            this.queueId = queueId;
            this.fleetId = fleetId;
            this.name = name;
            this.place = place;
        }
    }

    public static class Receipt {
        public final String bookId;
        public final String driverId;
        public final double total;
        public final String currencyISO;
        /** Parts of the total, and how the report's payment-type filter counts it (1 personal card, 2 cash, ...). */
        public double tip;
        public double tax;
        public int reportPaymentType = 1;
        public String paidBy = "Personal card";
        public String customerName;
        public String passengerId;
        public long completedAt = System.currentTimeMillis();

        public Receipt(String bookId, String driverId, double total, String currencyISO) {
            this.bookId = bookId;
            this.driverId = driverId;
            this.total = total;
            this.currencyISO = currencyISO;
        }

        /** The paid ticket as the app reads it (TripFare fields, paidBy, completedTime...). */
        public final Map<String, Object> ticket = new LinkedHashMap<>();
        /** The passenger's rating (null until rated), the traveller's signature (PNG, base64). */
        public Boolean liked;
        public String comment;
        public String signature;
        /** Addresses the receipt was mailed to. */
        public final List<String> mailedTo = new ArrayList<>();
    }

    /** What the fleet knows of a passenger's means of payment. */
    public static class Passenger {
        public final String passengerId;
        public String email;
        /** The stored card's token (empty: no stored card). */
        public String cardToken = "";
        public double prepaidBalance;
        /** A corporate passenger whose short prepaid balance may be billed to the company. */
        public boolean corporate;
        /** How the passenger books to pay: 0 any method the fleet offers, 5 direct billing, 7 prepaid, 12 DMC card. */
        public int paymentType;

        public Passenger(String passengerId) {
            this.passengerId = passengerId;
        }
    }

    /** A change of a driver's credit balance: type 0 top-up by card, 1 edited by the fleet, 2 deduction for a booking. */
    public static class Deposit {
        public final String driverId;
        public final String currencyISO;
        public final double amount;
        public final int type;
        /** The card, the note or the booking id. */
        public final String reason;
        public long time = System.currentTimeMillis();

        public Deposit(String driverId, String currencyISO, double amount, int type, String reason) {
            this.driverId = driverId;
            this.currencyISO = currencyISO;
            this.amount = amount;
            this.type = type;
            this.reason = reason;
        }
    }

    /** A card a driver stored for top-ups. */
    public static class Card {
        public final String localToken;
        public final String driverId;
        public String cardType;
        public String cardMask;
        public String cardHolder;
        public String expiredDate;
        public String gateway;

        public Card(String localToken, String driverId) {
            this.localToken = localToken;
            this.driverId = driverId;
        }
    }

    /** A settlement the fleet paid a driver, for the trips of rangeFrom to rangeTo. */
    public static class Settlement {
        public final String driverId;
        public final String currencyISO;
        public final double paidAmount;
        public long settledAt;
        public long rangeFrom;
        public long rangeTo;

        public Settlement(String driverId, String currencyISO, double paidAmount) {
            this.driverId = driverId;
            this.currencyISO = currencyISO;
            this.paidAmount = paidAmount;
        }
    }

    /** A passenger who signed up with a driver's referral code; active once the passenger has ridden. */
    public static class Referee {
        public final String passengerId;
        public final String driverId;
        public String name;
        public String phone;
        public long createdAt = System.currentTimeMillis();
        public boolean active;

        public Referee(String passengerId, String driverId) {
            this.passengerId = passengerId;
            this.driverId = driverId;
        }
    }

    /** A message in a driver's inbox (HTML content). */
    public static class InboxMessage {
        public final String id;
        public final String userId;
        public final String content;
        public boolean read;

        public InboxMessage(String id, String userId, String content) {
            this.id = id;
            this.userId = userId;
            this.content = content;
        }
    }

    /** A document of the fleet's drivers of one type: its name and its file's path under the image URL. */
    public static class DriverDocument {
        public final String fleetId;
        public final String driverType;
        public final String name;
        public final String path;

        public DriverDocument(String fleetId, String driverType, String name, String path) {
            this.fleetId = fleetId;
            this.driverType = driverType;
            this.name = name;
            this.path = path;
        }
    }

    private final Map<String, Fleet> fleets = new LinkedHashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Car> cars = new LinkedHashMap<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, Receipt> receipts = new LinkedHashMap<>();
    private final Map<String, Passenger> passengers = new LinkedHashMap<>();
    /**
     * The card bank's follow-ups by card number: "PIN:code", "OTP:code", "CODE:code" (asked for
     * by the bank) or "3DS:code" (the bank's page shows the code).
     */
    private final Map<String, String> cardChallenges = new LinkedHashMap<>();
    /** Mails the server sent, as {type, email, ...} (sendMailApp). */
    public final List<Map<String, Object>> sentMails = java.util.Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger nextBookId = new AtomicInteger(1001);
    /** Named places the map server geocodes coordinates to (the nearest one). */
    private final List<Place> knownPlaces = new ArrayList<>();
    private final Map<String, Queue> queues = new LinkedHashMap<>();
    /** Map tokens handed out by getTokenMapProvider, with the time (ms) each expires. */
    private final Map<String, Long> mapTokens = new LinkedHashMap<>();
    private final List<Deposit> deposits = new ArrayList<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final List<Settlement> settlements = new ArrayList<>();
    private final List<Referee> referees = new ArrayList<>();
    private final AtomicInteger nextToken = new AtomicInteger(1);
    /** Newest first. */
    private final List<InboxMessage> inbox = new ArrayList<>();
    private final List<DriverDocument> documents = new ArrayList<>();
    /** Files served under the image URL (avatars, documents, about pages), by path. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /**
     * Three active fleets (phone sign-in with password; username sign-in; phone sign-in with a code
     * sent by SMS) and an inactive one, each active fleet with a driver and cars; only the username
     * fleet's driver has a car already, the others pick one after agreeing.
     */
    public static FleetStore withSampleData() {
        FleetStore store = new FleetStore();

        Fleet city = new Fleet("cityfleet", "City Fleet", true);
        city.passwordRequired = true;
        store.addFleet(city);
        Fleet airport = new Fleet("airportfleet", "Airport Fleet", true);
        airport.regBy = 1;
        airport.smsVerifyDriver = false;
        // The airport fleet's receipts: a toll, other fees with a note, a rush hour surcharge and heavy traffic.
        for (String flag : new String[]{"tollFeeActive", "otherFeeActive", "addNote", "rushHourActive", "heavyTrafficActive"}) {
            airport.receiptSettings.put(flag, true);
        }
        airport.receiptSettings.put("tollFee", 1.75);
        airport.receiptSettings.put("otherFees", 1.0);
        airport.receiptSettings.put("surchargeType", "amount");
        airport.receiptSettings.put("rushHour", 2.0);
        airport.receiptSettings.put("heavyTraffic", 1.5);
        store.addFleet(airport);
        store.addFleet(new Fleet("closedfleet", "Closed Fleet", false));

        store.addCar(new Car("car-1", "cityfleet", "CITY-101", "Sedan"));
        store.addCar(new Car("car-5", "cityfleet", "CITY-205", "Van"));
        store.getCar("car-1").carNumber = "101";
        store.getCar("car-5").carNumber = "205";
        Driver anna = new Driver("drv-1", "cityfleet");
        anna.phoneCountry = "+1";
        anna.phoneNumber = "5550101";
        anna.password = "secret1";
        anna.firstName = "Anna";
        anna.lastName = "Driver";
        anna.email = "anna@example.com";
        anna.licenseNumber = "L-1001";
        anna.nationalId = "N-1001";
        anna.companyName = "City Cabs";
        anna.zoneId = "zone-downtown";
        store.addDriver(anna);
        Passenger paula = new Passenger("psg-1");
        paula.email = "paula@example.com";
        store.addPassenger(paula);
        // Anna's paid trips of the last weeks: a page of receipts and one more.
        PaymentActions.addPastTrips(store, "drv-1", 21);

        store.addCar(new Car("car-2", "airportfleet", "AIR-202", "Van"));
        store.getCar("car-2").carNumber = "202";
        Driver ben = new Driver("drv-2", "airportfleet");
        ben.userName = "ben";
        ben.phoneCountry = "+1";
        ben.phoneNumber = "5550202";
        ben.firstName = "Ben";
        ben.lastName = "Driver";
        ben.email = "ben@example.com";
        ben.licenseNumber = "L-2002";
        ben.nationalId = "N-2002";
        ben.companyName = "Airport Shuttles";
        ben.zoneId = "zone-airport";
        ben.carId = "car-2";
        store.addDriver(ben);
        store.addAccountSampleData();

        store.addKnownPlace(knownPlace("1 Main Street", "Springfield", "62701", 39.7990, -89.6440));
        store.addKnownPlace(knownPlace("Central Station, 200 Union Avenue", "Springfield", "62702", 39.8050, -89.6500));
        store.addKnownPlace(knownPlace("City Airport, Terminal 1", "Springfield", "62707", 39.8440, -89.6780));
        city.zoneCentre = store.knownPlaces.get(0);
        city.sosPhoneNumber = "5550112";
        city.banners.add(new Banner("/images/banner/fuel.png", "Link to website", "http://fuel.example.com"));
        city.banners.add(new Banner("/images/banner/garage.png", "Make a call", "5550199"));
        store.addQueue(new Queue("q-station", "cityfleet", "Central Station rank", store.knownPlaces.get(1)));
        store.addQueue(new Queue("q-airport", "cityfleet", "City Airport rank", store.knownPlaces.get(2)));
        // Drivers' avatars editable, the documents menu, drivers rated by stars (0); the airport fleet's about page.
        city.settings.put("editAvatar", true);
        city.settings.put("documentMenu", true);
        city.settings.put("passenger", java.util.Collections.singletonMap("drvRating", 0));
        // The city fleet's masking line: calls to it reach the passenger of the caller's booking.
        city.settings.put("maskedPhoneNumber", "+15550900");
        city.timeFactors.put("Sedan", 1.5);
        city.timeFactors.put("Van", 1.2);
        Map<String, Object> aboutPage = new LinkedHashMap<>();
        aboutPage.put("isDefaultContent", false);
        aboutPage.put("url", "/files/about/driver.html");
        airport.settings.put("about", java.util.Collections.singletonMap("drvApp", aboutPage));
        store.putFile("/files/about/driver.html", "<html><body><h1>Airport Fleet</h1><p>Drive safely.</p></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        anna.liked = 850;
        anna.disLiked = 12;
        anna.ratingStars = 47;
        anna.ratingTimes = 10;
        anna.shiftName = "Day shift";
        java.util.Arrays.fill(anna.shiftDays, 0, 5, "07:00 - 15:00");
        anna.shiftDays[5] = "08:00 - 12:00";
        anna.shiftDays[6] = "Off";
        for (int i = 1; i <= 25; i++) {
            store.addInbox(new InboxMessage("msg-" + i, anna.userId, "<p>Notice " + i + (i == 25 ? ": airport rank closed today" : ": weekly fleet update") + "</p>"));
        }
        for (int i = 1; i <= 22; i++) {
            store.getInbox(anna.userId).get(25 - i).read = true;
        }
        store.addDocument(new DriverDocument("cityfleet", anna.driverType, "Driving licence", "/files/documents/licence.png"));
        store.putFile("/files/documents/licence.png", png(0x3366cc));
        store.addDocument(new DriverDocument("cityfleet", anna.driverType, "Insurance", "/files/documents/insurance.pdf"));
        store.putFile("/files/documents/insurance.pdf", "%PDF-1.4\n%%EOF\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        for (int day = 1; day <= 2; day++) {
            Booking reservation = new Booking();
            reservation.fleetId = "cityfleet";
            reservation.driverId = anna.userId;
            reservation.status = "confirmed";
            reservation.vehicleType = "Sedan";
            reservation.pickup = new Place(day + " Station Road", 40.75 + day / 100.0, -73.99);
            reservation.pickUpTime = "2030-01-0" + day + " 09:30:00";
            reservation.passengerFirstName = "Pat";
            reservation.passengerLastName = "Rider " + day;
            reservation.passengerPhone = "+1555020" + day;
            // Ids of their own: the dispatcher's new bookings are numbered from 1001.
            reservation.bookId = String.valueOf(700 + day);
            store.bookings.put(reservation.bookId, reservation);
        }
        Fleet metro = new Fleet("metrofleet", "Metro Taxi", true);
        store.addFleet(metro);
        store.addCar(new Car("car-3", "metrofleet", "METRO-303", "Sedan"));
        store.addCar(new Car("car-4", "metrofleet", "METRO-404", "Van"));
        store.getCar("car-3").carNumber = "303";
        store.getCar("car-4").carNumber = "404";
        Driver carl = new Driver("drv-3", "metrofleet");
        carl.phoneCountry = "+1";
        carl.phoneNumber = "5550303";
        carl.firstName = "Carl";
        carl.lastName = "Driver";
        carl.email = "carl@example.com";
        carl.licenseNumber = "L-3003";
        carl.nationalId = "N-3003";
        carl.companyName = "Metro Cabs";
        carl.zoneId = "zone-metro";
        store.addDriver(carl);
        return store;
    }

    private static Place knownPlace(String address, String city, String zipCode, double latitude, double longitude) {
        Place place = new Place(address, latitude, longitude);
        place.city = city;
        place.zipCode = zipCode;
        place.timezone = "America/Chicago";
        return place;
    }

    public synchronized void addKnownPlace(Place place) {
        knownPlaces.add(place);
    }

    /** The known place nearest to the point, or null when none is known. */
    public synchronized Place nearestKnownPlace(double latitude, double longitude) {
        Place nearest = null;
        for (Place place : knownPlaces) {
            if (nearest == null || metres(latitude, longitude, place.latitude, place.longitude)
                    < metres(latitude, longitude, nearest.latitude, nearest.longitude)) {
                nearest = place;
            }
        }
        return nearest;
    }

    /** The known places whose address holds the text (any case). */
    public synchronized List<Place> findKnownPlaces(String text) {
        List<Place> found = new ArrayList<>();
        for (Place place : knownPlaces) {
            if (place.address.toLowerCase().contains(text.toLowerCase())) {
                found.add(place);
            }
        }
        return found;
    }

    /** Great-circle distance in metres. */
    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public synchronized void addQueue(Queue queue) {
        queues.put(queue.queueId, queue);
    }

    public synchronized Queue getQueue(String queueId) {
        return queueId == null ? null : queues.get(queueId);
    }

    /** The fleet's queues within {@code metres} of the point, nearest first. */
    public synchronized List<Queue> queuesNear(String fleetId, double latitude, double longitude, double metres) {
        List<Queue> near = new ArrayList<>();
        for (Queue queue : queues.values()) {
            if (queue.fleetId.equals(fleetId) && metres(latitude, longitude, queue.place.latitude, queue.place.longitude) <= metres) {
                near.add(queue);
            }
        }
        near.sort((a, b) -> Double.compare(metres(latitude, longitude, a.place.latitude, a.place.longitude),
                metres(latitude, longitude, b.place.latitude, b.place.longitude)));
        return near;
    }

    /** Puts the driver at the end of the queue, out of any other; returns the place (1 is first). */
    public synchronized int joinQueue(String userId, Queue queue) {
        leaveQueues(userId);
        queue.driverIds.add(userId);
        return queue.driverIds.size();
    }

    /** The driver's place in the queue (1 is first), 0 when not in it. */
    public synchronized int queuePosition(String userId, String queueId) {
        Queue queue = getQueue(queueId);
        return queue == null ? 0 : queue.driverIds.indexOf(userId) + 1;
    }

    public synchronized void leaveQueues(String userId) {
        for (Queue queue : queues.values()) {
            queue.driverIds.remove(userId);
        }
    }

    /** A new map token that the map server accepts for {@code seconds}. */
    public synchronized String issueMapToken(long seconds) {
        String token = java.util.UUID.randomUUID().toString();
        mapTokens.put(token, System.currentTimeMillis() + seconds * 1000);
        return token;
    }

    public synchronized boolean isMapTokenValid(String token) {
        Long expires = token == null ? null : mapTokens.get(token);
        return expires != null && expires > System.currentTimeMillis();
    }

    public synchronized void addFleet(Fleet fleet) {
        fleets.put(fleet.fleetId, fleet);
    }

    public synchronized Fleet getFleet(String fleetId) {
        return fleetId == null ? null : fleets.get(fleetId);
    }

    public synchronized void addDriver(Driver driver) {
        drivers.put(driver.userId, driver);
    }

    public synchronized Driver getDriver(String userId) {
        return drivers.get(userId);
    }

    public synchronized Driver findDriverByPhone(String fleetId, String country, String number) {
        for (Driver driver : drivers.values()) {
            if (driver.fleetId.equals(fleetId) && driver.phoneNumber != null
                    && driver.phoneNumber.equals(number) && driver.phoneCountry.equals(country)) {
                return driver;
            }
        }
        return null;
    }

    public synchronized Driver findDriverByUserName(String fleetId, String userName) {
        for (Driver driver : drivers.values()) {
            if (driver.fleetId.equals(fleetId) && driver.userName != null && driver.userName.equalsIgnoreCase(userName)) {
                return driver;
            }
        }
        return null;
    }

    public synchronized void addCar(Car car) {
        cars.put(car.carId, car);
    }

    public synchronized Car getCar(String carId) {
        return carId == null ? null : cars.get(carId);
    }

    /** The fleet's drivers, in the order they were added. */
    public synchronized List<Driver> getDrivers(String fleetId) {
        List<Driver> list = new ArrayList<>();
        for (Driver driver : drivers.values()) {
            if (driver.fleetId.equals(fleetId)) {
                list.add(driver);
            }
        }
        return list;
    }

    /** The fleet's cars, in the order they were added. */
    public synchronized List<Car> getCars(String fleetId) {
        List<Car> list = new ArrayList<>();
        for (Car car : cars.values()) {
            if (car.fleetId.equals(fleetId)) {
                list.add(car);
            }
        }
        return list;
    }

    /**
     * Stores the booking under a new id and returns that id.
     */
    public synchronized String addBooking(Booking booking) {
        booking.bookId = String.valueOf(nextBookId.getAndIncrement());
        bookings.put(booking.bookId, booking);
        return booking.bookId;
    }

    public synchronized Booking getBooking(String bookId) {
        return bookings.get(bookId);
    }

    /** Every booking, in the order they were added. */
    public synchronized List<Booking> getBookings() {
        return new ArrayList<>(bookings.values());
    }

    public synchronized void addReceipt(Receipt receipt) {
        receipts.put(receipt.bookId, receipt);
    }

    public synchronized Receipt getReceipt(String bookId) {
        return receipts.get(bookId);
    }

    /**
     * Anna's account: a minimum top-up, a zone, a stored card, two deposits, two paid trips (one
     * by a passenger she referred), a settlement and two referees.
     */
    private void addAccountSampleData() {
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        // Today's sample items stay inside today even when the store starts just after midnight.
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        Fleet city = getFleet("cityfleet");
        city.settings.put("driverDeposit", true);
        city.settings.put("driverSettlement", true);
        city.minimumTopUp.put("USD", 10.0);
        city.zones.put("zone-downtown", "Downtown");
        city.referralPromoCode = "RIDE5";
        Driver anna = getDriver("drv-1");
        anna.referralCode = "ANNA1001";

        Card card = new Card("tok-anna-1", "drv-1");
        card.cardType = "Visa";
        card.cardMask = "XXXXXXXXXXXX4242";
        card.cardHolder = "Anna Driver";
        card.expiredDate = "12/2030";
        card.gateway = city.cardGateway;
        addCard(card);
        Deposit opening = new Deposit("drv-1", "USD", 20, 1, "Opening credit");
        opening.time = now - 10 * day;
        addDeposit(opening);
        Deposit deduction = new Deposit("drv-1", "USD", -2, 2, "901");
        deduction.time = Math.max(now - 2 * 60 * 1000, today);
        addDeposit(deduction);

        Receipt card1 = new Receipt("901", "drv-1", 25.0, "USD");
        card1.tip = 3;
        card1.tax = 2;
        card1.ticket.put("fare", 17.0);
        card1.ticket.put("tollFee", 3.0);
        card1.ticket.put("subTotal", 20.0);
        card1.customerName = "Paul Rider";
        card1.passengerId = "psg-1";
        card1.completedAt = Math.max(now - 60 * 1000, today);
        addReceipt(card1);
        Receipt cash = new Receipt("902", "drv-1", 18.0, "USD");
        cash.reportPaymentType = 2;
        cash.paidBy = "Cash";
        cash.ticket.put("subTotal", 18.0);
        cash.customerName = "Rita Walker";
        cash.passengerId = "psg-3";
        cash.completedAt = now - 40 * day;
        addReceipt(cash);

        Settlement settlement = new Settlement("drv-1", "USD", 120);
        settlement.settledAt = now - 3 * day;
        settlement.rangeFrom = now - 17 * day;
        settlement.rangeTo = now - 10 * day;
        addSettlement(settlement);

        Referee paul = new Referee("psg-1", "drv-1");
        paul.name = "Paul Rider";
        paul.phone = "+15550301";
        paul.createdAt = now - 20 * day;
        paul.active = true;
        addReferee(paul);
        Referee quinn = new Referee("psg-2", "drv-1");
        quinn.phone = "+15550302";
        quinn.createdAt = now - 5 * day;
        addReferee(quinn);
    }

    public synchronized List<Receipt> receiptsOf(String driverId) {
        List<Receipt> result = new ArrayList<>();
        for (Receipt receipt : receipts.values()) {
            if (receipt.driverId.equals(driverId)) {
                result.add(receipt);
            }
        }
        return result;
    }

    public synchronized void addDeposit(Deposit deposit) {
        deposits.add(deposit);
    }

    /** The driver's deposits, newest first. */
    public synchronized List<Deposit> depositsOf(String driverId) {
        List<Deposit> result = new ArrayList<>();
        for (Deposit deposit : deposits) {
            if (deposit.driverId.equals(driverId)) {
                result.add(deposit);
            }
        }
        result.sort((a, b) -> Long.compare(b.time, a.time));
        return result;
    }

    /** The driver's credit balance per currency: the sum of the deposits, the fleet's currency always listed. */
    public synchronized Map<String, Double> balancesOf(Driver driver) {
        Map<String, Double> balances = new LinkedHashMap<>();
        Fleet fleet = getFleet(driver.fleetId);
        if (fleet != null) {
            balances.put(fleet.currencyISO, 0.0);
        }
        for (Deposit deposit : depositsOf(driver.userId)) {
            balances.merge(deposit.currencyISO, deposit.amount, Double::sum);
        }
        return balances;
    }

    public synchronized void addCard(Card card) {
        cards.put(card.localToken, card);
    }

    /** The driver's card with this token, or null. */
    public synchronized Card getCard(String driverId, String localToken) {
        Card card = localToken == null ? null : cards.get(localToken);
        return card != null && card.driverId.equals(driverId) ? card : null;
    }

    public synchronized List<Card> cardsOf(String driverId) {
        List<Card> result = new ArrayList<>();
        for (Card card : cards.values()) {
            if (card.driverId.equals(driverId)) {
                result.add(card);
            }
        }
        return result;
    }

    public synchronized boolean removeCard(String driverId, String localToken) {
        return getCard(driverId, localToken) != null && cards.remove(localToken) != null;
    }

    public synchronized String newCardToken() {
        return "tok-" + nextToken.getAndIncrement();
    }

    public synchronized void addSettlement(Settlement settlement) {
        settlements.add(settlement);
    }

    /** The driver's settlements in one currency, newest first. */
    public synchronized List<Settlement> settlementsOf(String driverId, String currencyISO) {
        List<Settlement> result = new ArrayList<>();
        for (Settlement settlement : settlements) {
            if (settlement.driverId.equals(driverId) && settlement.currencyISO.equals(currencyISO)) {
                result.add(settlement);
            }
        }
        result.sort((a, b) -> Long.compare(b.settledAt, a.settledAt));
        return result;
    }

    public synchronized void addReferee(Referee referee) {
        referees.add(referee);
    }

    /** The passengers who signed up with the driver's code, newest first. */
    public synchronized List<Referee> refereesOf(String driverId) {
        List<Referee> result = new ArrayList<>();
        for (Referee referee : referees) {
            if (referee.driverId.equals(driverId)) {
                result.add(referee);
            }
        }
        result.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        return result;
    }

    /** The trips of the passengers the driver referred, whoever drove them. */
    public synchronized List<Receipt> referredTripsOf(String driverId) {
        List<Receipt> result = new ArrayList<>();
        for (Referee referee : refereesOf(driverId)) {
            for (Receipt receipt : receipts.values()) {
                if (referee.passengerId.equals(receipt.passengerId)) {
                    result.add(receipt);
                }
            }
        }
        return result;
    }

    /** The fleet's driver with this referral code (ignoring case), or null. */
    public synchronized Driver findDriverByReferralCode(String fleetId, String code) {
        for (Driver driver : drivers.values()) {
            if (driver.fleetId.equals(fleetId) && driver.referralCode != null && driver.referralCode.equalsIgnoreCase(code)) {
                return driver;
            }
        }
        return null;
    }

    /** The driver an access token was issued to, or null. */
    public synchronized Driver findDriverByAccessToken(String token) {
        for (Driver driver : drivers.values()) {
            if (token != null && driver.accessTokens.contains(token)) {
                return driver;
            }
        }
        return null;
    }

    /** The driver's paid receipts, newest first. */
    public synchronized List<Receipt> listReceipts(String driverId) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt receipt : receipts.values()) {
            if (receipt.driverId.equals(driverId) && receipt.ticket.containsKey("paidBy")) {
                list.add(receipt);
            }
        }
        list.sort((a, b) -> Long.compare(b.completedAt, a.completedAt));
        return list;
    }

    public synchronized void addPassenger(Passenger passenger) {
        passengers.put(passenger.passengerId, passenger);
    }

    public synchronized Passenger getPassenger(String passengerId) {
        return passengerId == null ? null : passengers.get(passengerId);
    }

    public synchronized void setCardChallenge(String cardNumber, String challenge) {
        cardChallenges.put(cardNumber, challenge);
    }

    public synchronized String getCardChallenge(String cardNumber) {
        return cardChallenges.get(cardNumber);
    }

    public synchronized void addInbox(InboxMessage message) {
        inbox.add(0, message);
    }

    /** The driver's messages, newest first. */
    public synchronized List<InboxMessage> getInbox(String userId) {
        List<InboxMessage> list = new ArrayList<>();
        for (InboxMessage message : inbox) {
            if (message.userId.equals(userId)) {
                list.add(message);
            }
        }
        return list;
    }

    public synchronized void deleteInbox(String userId, String id) {
        inbox.removeIf(message -> message.userId.equals(userId) && message.id.equals(id));
    }

    public synchronized void addDocument(DriverDocument document) {
        documents.add(document);
    }

    public synchronized List<DriverDocument> getDocuments(String fleetId, String driverType) {
        List<DriverDocument> list = new ArrayList<>();
        for (DriverDocument document : documents) {
            if (document.fleetId.equals(fleetId) && document.driverType.equals(driverType)) {
                list.add(document);
            }
        }
        return list;
    }

    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    public synchronized byte[] getFile(String path) {
        return files.get(path);
    }

    /** The driver's bookings, by pickup time (those for now in the order they were added). */
    public synchronized List<Booking> getBookings(String driverId) {
        List<Booking> list = new ArrayList<>();
        for (Booking booking : bookings.values()) {
            if (driverId.equals(booking.driverId)) {
                list.add(booking);
            }
        }
        list.sort((a, b) -> String.valueOf(a.pickUpTime).compareTo(String.valueOf(b.pickUpTime)));
        return list;
    }

    /** A plain 64x64 PNG of one colour. */
    static byte[] png(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

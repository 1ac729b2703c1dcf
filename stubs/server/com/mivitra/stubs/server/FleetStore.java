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
        /** More of the fleet's settings, sent as the app's AppConfig reads them (carHailing, standInQueue...). */
        public final Map<String, Object> settings = new LinkedHashMap<>();

        public Fleet(String fleetId, String name, boolean active) {
            this.fleetId = fleetId;
            this.name = name;
            this.active = active;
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

        public Place(String address, double latitude, double longitude) {
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("address", address);
            // geo arrays are [longitude, latitude].
            List<Double> geo = new ArrayList<>();
            geo.add(longitude);
            geo.add(latitude);
            json.put("geo", geo);
            return json;
        }
    }

    public static class Booking {
        public String bookId;
        public String fleetId;
        public String driverId;
        /** offered, booked, arrived, engaged, droppedOff, confirmed, or canceled. */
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

        /**
         * The booking as the app reads it (Booking.BookingJsonAdapter).
         */
        Map<String, Object> toJson() {
            Map<String, Object> request = new LinkedHashMap<>();
            request.put("pickup", pickup.toJson());
            if (destination != null) {
                request.put("destination", destination.toJson());
            }
            List<String> vehicleTypes = new ArrayList<>();
            vehicleTypes.add(vehicleType);
            request.put("vehicleType", vehicleTypes);
            request.put("note", note);
            request.put("tip", 0);
            request.put("psgFleetId", fleetId);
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
            json.put("reservation", false);
            json.put("dispatchRideSharing", false);
            return json;
        }
    }

    public static class Receipt {
        public final String bookId;
        public final String driverId;
        public final double total;
        public final String currencyISO;

        public Receipt(String bookId, String driverId, double total, String currencyISO) {
            this.bookId = bookId;
            this.driverId = driverId;
            this.total = total;
            this.currencyISO = currencyISO;
        }
    }

    private final Map<String, Fleet> fleets = new LinkedHashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Car> cars = new LinkedHashMap<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, Receipt> receipts = new LinkedHashMap<>();
    /** Mails the server sent, as {type, email, ...} (sendMailApp). */
    public final List<Map<String, Object>> sentMails = java.util.Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger nextBookId = new AtomicInteger(1001);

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
        store.addFleet(airport);
        store.addFleet(new Fleet("closedfleet", "Closed Fleet", false));

        store.addCar(new Car("car-1", "cityfleet", "CITY-101", "Sedan"));
        store.addCar(new Car("car-5", "cityfleet", "CITY-205", "Van"));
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

        store.addCar(new Car("car-2", "airportfleet", "AIR-202", "Van"));
        Driver ben = new Driver("drv-2", "airportfleet");
        ben.userName = "ben";
        ben.firstName = "Ben";
        ben.lastName = "Driver";
        ben.email = "ben@example.com";
        ben.licenseNumber = "L-2002";
        ben.nationalId = "N-2002";
        ben.companyName = "Airport Shuttles";
        ben.zoneId = "zone-airport";
        ben.carId = "car-2";
        store.addDriver(ben);

        Fleet metro = new Fleet("metrofleet", "Metro Taxi", true);
        store.addFleet(metro);
        store.addCar(new Car("car-3", "metrofleet", "METRO-303", "Sedan"));
        store.addCar(new Car("car-4", "metrofleet", "METRO-404", "Van"));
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

    public synchronized void addReceipt(Receipt receipt) {
        receipts.put(receipt.bookId, receipt);
    }

    public synchronized Receipt getReceipt(String bookId) {
        return receipts.get(bookId);
    }
}

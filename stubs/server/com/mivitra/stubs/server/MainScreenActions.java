/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of the main screen: book in and off, street hail, queues, deposit check, banners, token, logout, answered from the FleetStore.
 * It also stands in for the fleet's map server (api/direction, api/geocoding under the app's map server
 * setting, DeviceDb.getServerLocation(), pointed at this server's HTTP address), computing its answers from
 * the points it is sent and the FleetStore's known places.
 */
package com.mivitra.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of the main screen: street hail, queues, deposit check, banners, tokens, logout (book in and off
 * are SignInActions'), and the map server.
 */
final class MainScreenActions {

    /** How long a map token lasts, in seconds. */
    static final long MAP_TOKEN_SECONDS = 3600;
    /** The speed the map server's routes are driven at, in metres a second (36 km/h). */
    private static final double ROUTE_SPEED = 10;
    /** How far from a queue's rank a driver may see and join it, in metres. */
    private static final double QUEUE_REACH = 10000;
    /** How long an OAuth access token lasts, in seconds. */
    private static final long ACCESS_TOKEN_SECONDS = 3600;

    private MainScreenActions() {
    }

    static void install(DispatchServer server) {
        FleetStore store = server.getStore();

        // The map server.
        server.on("getTokenMapProvider", (driver, data) -> {
            if (driver == null) {
                return null;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("token", store.issueMapToken(MAP_TOKEN_SECONDS));
            reply.put("expiresIn", MAP_TOKEN_SECONDS);
            return reply;
        });
        server.route("/api/direction", (exchange, body) -> {
            if (authorized(store, exchange)) {
                FleetHttpApi.send(exchange, 200, direction(query(exchange)));
            }
        });
        server.route("/api/geocoding", (exchange, body) -> {
            if (authorized(store, exchange)) {
                FleetHttpApi.send(exchange, 200, geocoding(store, query(exchange)));
            }
        });
        server.on("getIconMapAndFactor", (driver, data) -> {
            FleetStore.Car car = driver == null ? null : store.getCar(driver.carId);
            Object type = data.get("vehicleType") != null ? data.get("vehicleType") : car == null ? null : car.vehicleType;
            Map<String, Object> reply = new LinkedHashMap<>();
            FleetStore.Fleet fleet = driver == null ? null : store.getFleet(driver.fleetId);
            // The fleet's time factor of the type on the map server's durations, and the car's icon under the image URL.
            reply.put("ft", fleet == null ? 1.0 : fleet.timeFactors.getOrDefault(String.valueOf(type), 1.0));
            reply.put("iconOnMap", "/images/car/" + (type == null ? "default" : type) + ".png");
            return reply;
        });

        // Images under the app's image URL (banners, car icons): a plain placeholder, one colour a path.
        server.route("/images/", (exchange, body) -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(new java.awt.Color(exchange.getRequestURI().getPath().hashCode() & 0x7f7f7f));
            graphics.fillRect(0, 0, 64, 32);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
            exchange.close();
        });
        server.on("cabHailing", (driver, data) -> cabHailing(store, driver, data));
        server.on("getListQueue", (driver, data) -> {
            List<Map<String, Object>> reply = new ArrayList<>();
            if (driver != null) {
                for (FleetStore.Queue queue : store.queuesNear(driver.fleetId, number(data.get("lat")),
                        number(data.get("lon")), QUEUE_REACH)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", queue.queueId);
                    item.put("name", queue.name);
                    reply.add(item);
                }
            }
            return reply;
        });
        server.on("joinQueue", (driver, data) -> {
            FleetStore.Queue queue = store.getQueue(text(data.get("queueId")));
            Map<String, Object> reply = new LinkedHashMap<>();
            // A driver joins a queue of the fleet, when booked in and within reach of it.
            boolean ok = driver != null && "bookIn".equals(driver.status) && queue != null && queue.fleetId.equals(driver.fleetId)
                    && FleetStore.metres(number(data.get("lat")), number(data.get("lon")),
                    queue.place.latitude, queue.place.longitude) <= QUEUE_REACH;
            reply.put("code", ok ? 1 : 0);
            if (ok) {
                reply.put("position", String.valueOf(store.joinQueue(driver.userId, queue)));
                reply.put("queueId", queue.queueId);
            }
            return reply;
        });
        server.on("getPosition", (driver, data) ->
                driver == null ? "0" : String.valueOf(store.queuePosition(driver.userId, text(data.get("queueId")))));
        server.on("leaveQueue", (driver, data) -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            if (driver != null) {
                store.leaveQueues(driver.userId);
            }
            reply.put("code", driver != null && store.getQueue(text(data.get("queueId"))) != null ? 1 : 0);
            return reply;
        });
        server.on("checkDriverBalance", (driver, data) -> {
            if (driver == null) {
                return null;
            }
            FleetStore.Fleet fleet = store.getFleet(driver.fleetId);
            double balance = store.balancesOf(driver).get(fleet.currencyISO);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("currencyISO", fleet.currencyISO);
            value.put("value", String.valueOf(balance));
            Map<String, Object> deposit = new LinkedHashMap<>();
            deposit.put("valueByCurrencies", java.util.Collections.singletonList(value));
            Map<String, Object> reply = new LinkedHashMap<>();
            // true: the deposit covers the fleet's minimum, no warning is needed.
            reply.put("code", balance >= fleet.minimumDeposit);
            reply.put("zoneCurrencyISO", fleet.currencyISO);
            reply.put("driverDeposit", deposit);
            return reply;
        });
        server.on("getBannerAds", (driver, data) -> {
            FleetStore.Fleet fleet = driver == null ? null : store.getFleet(driver.fleetId);
            List<Map<String, Object>> banners = new ArrayList<>();
            if (fleet != null && bannerAds(fleet)) {
                for (FleetStore.Banner banner : fleet.banners) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("url", banner.url);
                    item.put("action", banner.action);
                    item.put("txtAction", banner.txtAction);
                    banners.add(item);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("applyTo", "driver");
            reply.put("banners", banners);
            return reply;
        });
        server.on("logout", (driver, data) -> {
            if (driver != null) {
                // The driver leaves work: off, out of any queue, and the app's tokens dropped.
                driver.status = "bookOff";
                store.leaveQueues(driver.userId);
                driver.accessTokens.clear();
            }
            return null;
        });
        server.route("/oauth/app/token", (exchange, body) -> {
            FleetStore.Fleet fleet = body == null ? null : store.getFleet(text(body.get("fleetId")));
            FleetStore.Driver driver = null;
            if (fleet != null) {
                for (String country : countryCodes(text(body.get("countryCode")))) {
                    driver = driver != null ? driver : store.findDriverByPhone(fleet.fleetId, country, text(body.get("phone")));
                }
            }
            if (driver == null) {
                FleetHttpApi.send(exchange, 401, null);
                return;
            }
            String token = java.util.UUID.randomUUID().toString();
            driver.accessTokens.add(token);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("access_token", token);
            reply.put("expires_in", ACCESS_TOKEN_SECONDS);
            FleetHttpApi.send(exchange, 200, reply);
        });
    }

    /**
     * A fleet setting as the app reads it (AppConfig, from FleetStore.Fleet.settings): street hails and taxi
     * queues are on unless set off, the others off unless set on.
     */
    static boolean setting(FleetStore.Fleet fleet, String name) {
        Object value = fleet.settings.get(name);
        return value == null ? "carHailing".equals(name) || "standInQueue".equals(name) : Boolean.TRUE.equals(value);
    }

    /** Banner ads are on when the fleet's generalSetting says addBannerAds. */
    private static boolean bannerAds(FleetStore.Fleet fleet) {
        Object general = fleet.settings.get("generalSetting");
        return general instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) general).get("addBannerAds"));
    }

    /** A vehicle type of the fleet as the app's FeatureFlags reads it: ty, and ch when street hails are on. */
    static Map<String, Object> vehicleType(FleetStore.Fleet fleet, String type) {
        Map<String, Object> flags = new LinkedHashMap<>();
        flags.put("ty", type);
        flags.put("ch", setting(fleet, "carHailing"));
        return flags;
    }

    /** The driver's current bookings (booked to dropped off, and confirmed reservations), as the app reads them. */
    static List<Map<String, Object>> currentBookings(FleetStore store, FleetStore.Driver driver) {
        List<Map<String, Object>> current = new ArrayList<>();
        for (FleetStore.Booking booking : store.getBookings(driver.userId)) {
            if (Arrays.asList("booked", "arrived", "engaged", "droppedOff", "confirmed").contains(booking.status)) {
                current.add(booking.toJson());
            }
        }
        return current;
    }

    /**
     * A street hail: refused with -1 when the fleet takes none, 2 when the driver is booked off, 3 when the
     * pickup is outside the fleet's zone; otherwise the booking is stored with the driver, engaged (the
     * passenger is on board), the driver leaves any queue, and code 1 carries the booking id.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> cabHailing(FleetStore store, FleetStore.Driver driver, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        FleetStore.Fleet fleet = driver == null ? null : store.getFleet(driver.fleetId);
        FleetStore.Place pickup = place(data.get("pickup"));
        if (fleet == null || !setting(fleet, "carHailing")) {
            reply.put("code", -1);
        } else if (!"bookIn".equals(driver.status)) {
            reply.put("code", 2);
        } else if (pickup == null || fleet.zoneCentre != null && FleetStore.metres(pickup.latitude, pickup.longitude,
                fleet.zoneCentre.latitude, fleet.zoneCentre.longitude) > fleet.zoneRadius) {
            reply.put("code", 3);
        } else {
            FleetStore.Booking booking = new FleetStore.Booking();
            booking.driverId = driver.userId;
            booking.fleetId = fleet.fleetId;
            booking.status = "engaged";
            booking.pickedUpAt = System.currentTimeMillis();
            booking.bookFrom = "streetHailing";
            booking.pickup = pickup;
            booking.destination = place(data.get("destination"));
            FleetStore.Car car = store.getCar(driver.carId);
            booking.vehicleType = car == null ? null : car.vehicleType;
            booking.currencyISO = fleet.currencyISO;
            store.addBooking(booking);
            store.leaveQueues(driver.userId);
            Map<String, Object> request = new LinkedHashMap<>();
            request.put("serviceActive", false);
            request.put("services", new ArrayList<>());
            reply.put("code", 1);
            reply.put("bookId", booking.bookId);
            reply.put("tip", 0);
            reply.put("request", request);
        }
        return reply;
    }

    /** An address the app sends ({address, geo: [lng, lat]}), or null. */
    static FleetStore.Place place(Object json) {
        if (!(json instanceof Map) || !(((Map<?, ?>) json).get("geo") instanceof List)) {
            return null;
        }
        List<?> geo = (List<?>) ((Map<?, ?>) json).get("geo");
        return geo.size() < 2 ? null
                : new FleetStore.Place(text(((Map<?, ?>) json).get("address")), number(geo.get(1)), number(geo.get(0)));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static double number(Object value) {
        try {
            return Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The calling codes a driver's phone may be stored under for the country's ISO code. */
    private static List<String> countryCodes(String iso) {
        List<String> codes = new ArrayList<>();
        int code = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase());
        codes.add("+" + code);
        codes.add(String.valueOf(code));
        return codes;
    }

    /** Answers 401 unless the request carries a map token that getTokenMapProvider handed out. */
    private static boolean authorized(FleetStore store, HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
        if (store.isMapTokenValid(token)) {
            return true;
        }
        FleetHttpApi.send(exchange, 401, null);
        return false;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** "lat,lng" as {lat, lng}, or null when it is not a point. */
    private static double[] point(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A straight-line route from origin through the waypoints to destination: its length, the time at
     * ROUTE_SPEED, and (unless distanceOnly) its polyline and bounds.
     */
    static Map<String, Object> direction(Map<String, String> query) {
        List<double[]> points = new ArrayList<>();
        points.add(point(query.get("origin")));
        if (query.get("waypoints") != null) {
            for (String waypoint : query.get("waypoints").split("\\|")) {
                points.add(point(waypoint));
            }
        }
        points.add(point(query.get("destination")));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (points.contains(null)) {
            reply.put("status", "INVALID_REQUEST");
            return reply;
        }
        double distance = 0;
        double[] north = points.get(0).clone();
        double[] south = points.get(0).clone();
        for (int i = 1; i < points.size(); i++) {
            double[] from = points.get(i - 1);
            double[] to = points.get(i);
            distance += FleetStore.metres(from[0], from[1], to[0], to[1]);
            north = new double[]{Math.max(north[0], to[0]), Math.max(north[1], to[1])};
            south = new double[]{Math.min(south[0], to[0]), Math.min(south[1], to[1])};
        }
        reply.put("status", "OK");
        reply.put("distance", Math.round(distance));
        reply.put("duration", Math.round(distance / ROUTE_SPEED));
        if (!"true".equals(query.get("distanceOnly"))) {
            reply.put("overview_polyline", encodePolyline(points));
            Map<String, Object> bounds = new LinkedHashMap<>();
            bounds.put("northeast", latLng(north));
            bounds.put("southwest", latLng(south));
            reply.put("bounds", bounds);
        }
        return reply;
    }

    private static Map<String, Object> latLng(double[] point) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("lat", point[0]);
        json.put("lng", point[1]);
        return json;
    }

    /** Google's encoded polyline format (the format the app's PolylineUtils decodes). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /**
     * latlng: the address of the nearest known place (said to be near it when further than 100 m away),
     * with the point sent; address: the first known place whose address holds the text.
     */
    static Map<String, Object> geocoding(FleetStore store, Map<String, String> query) {
        Map<String, Object> reply = new LinkedHashMap<>();
        double[] point = point(query.get("latlng"));
        FleetStore.Place place;
        String address;
        if (point != null) {
            place = store.nearestKnownPlace(point[0], point[1]);
            address = place == null ? null
                    : FleetStore.metres(point[0], point[1], place.latitude, place.longitude) <= 100
                    ? place.address : "Near " + place.address;
        } else {
            List<FleetStore.Place> found = query.get("address") == null ? new ArrayList<>()
                    : store.findKnownPlaces(query.get("address"));
            place = found.isEmpty() ? null : found.get(0);
            address = place == null ? null : place.address;
            point = place == null ? null : new double[]{place.latitude, place.longitude};
        }
        if (place == null) {
            reply.put("status", "ZERO_RESULTS");
            return reply;
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("address", address);
        detail.put("geo", Arrays.asList(point[1], point[0]));
        detail.put("city", place.city);
        detail.put("zipCode", place.zipCode);
        detail.put("timezone", place.timezone);
        reply.put("status", "OK");
        reply.put("searchDetail", detail);
        return reply;
    }
}

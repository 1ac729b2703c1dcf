/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket.io server
 * (netty-socketio) the driver app's QUPService talks to, with the HTTP API beside it, both on
 * 127.0.0.1 and answering from the in-memory FleetStore.
 */
package com.mivitra.stubs.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Socket actions the app's start-up path sends: "register" / "registerUsername" (answered by ack
 * with returnCode, currentRev, msg and userInfo, from the fleet and driver state) and the link's
 * disconnect (the driver goes offline). Pushes: "offer" (offerBooking) and "duplicatedAccount"
 * (the same driver registered from another device). stop() closes both servers so the app sees
 * its link drop; start() opens them again on the same ports.
 *
 * Register return codes, as the app's splash screen handles them: 1 registered, 0 server
 * unavailable, -1 busy (try again), 6 maintenance, 7 app too old, 10 message (inactive fleet),
 * 11 password required (or, on a fleet that verifies by SMS, a code sent to the driver's phone, kept
 * in FleetStore.Driver.smsCode), 14 test account (its servers in userInfo, once per device), 2 unknown
 * fleet or driver or wrong password (the app clears the driver and signs in again).
 */
public class DispatchServer {

    /** What register answers before looking at the driver. */
    public enum Availability {
        OPEN(1), UNAVAILABLE(0), BUSY(-1), MAINTENANCE(6);

        final int returnCode;

        Availability(int returnCode) {
            this.returnCode = returnCode;
        }
    }

    private final FleetStore store;
    private final int socketPort;
    private final int httpPort;
    private final FleetHttpApi httpApi;
    private SocketIOServer socketServer;

    private volatile Availability availability = Availability.OPEN;
    private volatile String currentRevision = "4.6.2801";
    private volatile String minimumRevision = "4.6.2801";

    /** Registered drivers by socket session, and the other way round. */
    private final Map<UUID, String> sessionDrivers = new HashMap<>();
    private final Map<String, UUID> driverSessions = new HashMap<>();
    /** Test accounts already sent to their servers, as "userId|device id". */
    private final Set<String> redirectedDevices = new HashSet<>();
    /** The socket actions beside register, by name (see on()). */
    private final Map<String, Action> actions = new LinkedHashMap<>();

    /**
     * A socket action of the app: its answer (sent as the ack) from the registered driver who sent it
     * (null before register) and the payload (a JSON object as a map; any other payload as "value").
     */
    public interface Action {
        Object answer(FleetStore.Driver driver, Map<String, Object> data);
    }

    /**
     * Ports of 0 are replaced by free ones.
     */
    public DispatchServer(FleetStore store, int socketPort, int httpPort) throws IOException {
        this.store = store;
        this.socketPort = socketPort > 0 ? socketPort : freePort();
        this.httpPort = httpPort > 0 ? httpPort : freePort();
        this.httpApi = new FleetHttpApi(store);
        SignInActions.install(this);
        MainScreenActions.install(this);
        BookingActions.install(this);
        PaymentActions.install(this);
        AccountActions.install(this);
        ProfileActions.install(this);
        MeterActions.install(this);
        DeviceActions.install(this);
    }

    /** Answers the socket action {@code name} (before start()). */
    public void on(String name, Action action) {
        actions.put(name, action);
    }

    /** Answers HTTP requests under {@code path} (before start()). */
    public void route(String path, FleetHttpApi.Route route) {
        httpApi.route(path, route);
    }

    /** Sends a push to a registered driver's app; false when the driver is not connected. */
    public synchronized boolean push(String userId, String event, Object data) {
        UUID session = driverSessions.get(userId);
        SocketIOClient client = session == null || socketServer == null ? null : socketServer.getClient(session);
        if (client == null) {
            return false;
        }
        if (data == null) {
            client.sendEvent(event);
        } else {
            client.sendEvent(event, data);
        }
        return true;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    public FleetStore getStore() {
        return store;
    }

    /** The address for the app's server setting (DeviceDb.getServer()). */
    public String getSocketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    /** The base URL for the app's HTTP API setting (DeviceDb.getServerApi()). */
    public String getHttpUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    /** The app revision reported to registered drivers. */
    public void setCurrentRevision(String currentRevision) {
        this.currentRevision = currentRevision;
    }

    /** Apps older than this are told to update (code 7). */
    public void setMinimumRevision(String minimumRevision) {
        this.minimumRevision = minimumRevision;
    }

    public synchronized void start() throws IOException {
        if (socketServer != null) {
            return;
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        server.addEventListener("register", Map.class,
                (client, data, ack) -> onRegister(client, data, ack, false));
        server.addEventListener("registerUsername", Map.class,
                (client, data, ack) -> onRegister(client, data, ack, true));
        for (Map.Entry<String, Action> action : actions.entrySet()) {
            server.addEventListener(action.getKey(), Object.class,
                    (client, data, ack) -> onAction(client, action.getValue(), data, ack));
        }
        server.addDisconnectListener(this::onDisconnect);
        server.start();
        socketServer = server;
        httpApi.start(httpPort);
    }

    /**
     * Closes both servers; every driver goes offline.
     */
    public void stop() {
        SocketIOServer server;
        synchronized (this) {
            server = socketServer;
            socketServer = null;
            sessionDrivers.clear();
            driverSessions.clear();
        }
        // Stopped outside the lock: the disconnect listeners that run while it closes take it.
        if (server != null) {
            server.stop();
        }
        httpApi.stop();
    }

    public synchronized boolean isDriverOnline(String userId) {
        return driverSessions.containsKey(userId);
    }

    /**
     * Offers a booking to a registered driver: it is stored as "offered" for that driver and pushed
     * to the driver's app as "offer". Returns the new booking id.
     */
    public synchronized String offerBooking(String userId, FleetStore.Booking booking) {
        FleetStore.Driver driver = store.getDriver(userId);
        if (driver == null) {
            throw new IllegalArgumentException("Unknown driver " + userId);
        }
        if (booking.pickup == null) {
            throw new IllegalArgumentException("A booking needs a pickup place");
        }
        UUID session = driverSessions.get(userId);
        SocketIOClient client = session == null || socketServer == null ? null : socketServer.getClient(session);
        if (client == null) {
            throw new IllegalStateException("Driver " + userId + " is not connected");
        }
        booking.driverId = userId;
        booking.fleetId = driver.fleetId;
        booking.status = "offered";
        FleetStore.Car car = store.getCar(driver.carId);
        if (booking.vehicleType == null && car != null) {
            booking.vehicleType = car.vehicleType;
        }
        FleetStore.Fleet fleet = store.getFleet(driver.fleetId);
        if (fleet != null) {
            booking.currencyISO = fleet.currencyISO;
        }
        String bookId = store.addBooking(booking);
        client.sendEvent("offer", booking.toJson());
        return bookId;
    }

    private void onRegister(SocketIOClient client, Map<?, ?> data, AckRequest ack, boolean byUserName) {
        Map<String, Object> reply = register(client, data, byUserName);
        if (ack.isAckRequested()) {
            ack.sendAckData(reply);
        }
    }

    @SuppressWarnings("unchecked")
    private void onAction(SocketIOClient client, Action action, Object data, AckRequest ack) {
        Map<String, Object> payload;
        if (data instanceof Map) {
            payload = (Map<String, Object>) data;
        } else {
            payload = new LinkedHashMap<>();
            payload.put("value", data);
        }
        Object reply;
        synchronized (this) {
            String userId = sessionDrivers.get(client.getSessionId());
            reply = action.answer(userId == null ? null : store.getDriver(userId), payload);
        }
        if (ack.isAckRequested()) {
            if (reply == null) {
                ack.sendAckData();
            } else {
                ack.sendAckData(reply);
            }
        }
    }

    private synchronized Map<String, Object> register(SocketIOClient client, Map<?, ?> data, boolean byUserName) {
        if (availability != Availability.OPEN) {
            return reply(availability.returnCode, null, null);
        }
        if (isOlder(text(data.get("rv")), minimumRevision)) {
            return reply(7, "Please update the app to " + minimumRevision, null);
        }
        FleetStore.Fleet fleet = store.getFleet(text(data.get("fleetId")));
        if (fleet == null) {
            return reply(2, "Unknown fleet", null);
        }
        if (!fleet.active) {
            return reply(10, fleet.name + " is not active", null);
        }
        FleetStore.Driver driver;
        if (byUserName) {
            driver = store.findDriverByUserName(fleet.fleetId, text(data.get("username")));
        } else {
            Map<?, ?> phone = data.get("phone") instanceof Map ? (Map<?, ?>) data.get("phone") : new HashMap<>();
            driver = store.findDriverByPhone(fleet.fleetId, text(phone.get("country")), text(phone.get("number")));
        }
        if (driver == null) {
            return reply(2, "No such driver in " + fleet.name, null);
        }
        String password = text(data.get("password"));
        if (fleet.passwordRequired || driver.password != null) {
            if (password.isEmpty()) {
                return reply(11, "Password required", null);
            }
            if (!password.equals(driver.password)) {
                return reply(2, "Wrong password", null);
            }
        } else if (fleet.smsVerifyDriver && !byUserName) {
            // Signed in by a code sent by SMS: none sent yet or none given, a new one is sent.
            if (password.isEmpty() || driver.smsCode == null) {
                driver.smsCode = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                return reply(11, "Enter the code sent by SMS", null);
            }
            if (!password.equals(driver.smsCode)) {
                return reply(2, "Wrong code", null);
            }
        }
        String device = driver.userId + "|" + text(data.get("ime"));
        if (driver.testingServers != null && redirectedDevices.add(device)) {
            Map<String, Object> userInfo = userInfo(driver);
            userInfo.put("dispatch", driver.testingServers[0]);
            userInfo.put("map", driver.testingServers[1]);
            userInfo.put("report", driver.testingServers[2]);
            return reply(14, null, userInfo);
        }

        // One device per driver: the one registered before is told and dropped.
        UUID previous = driverSessions.get(driver.userId);
        if (previous != null && !previous.equals(client.getSessionId())) {
            sessionDrivers.remove(previous);
            SocketIOClient other = socketServer == null ? null : socketServer.getClient(previous);
            if (other != null) {
                other.sendEvent("duplicatedAccount");
            }
        }
        String before = sessionDrivers.put(client.getSessionId(), driver.userId);
        if (before != null && !before.equals(driver.userId)) {
            driverSessions.remove(before);
        }
        driverSessions.put(driver.userId, client.getSessionId());
        driver.deviceToken = text(data.get("deviceToken"));
        return reply(1, "", userInfo(driver));
    }

    private synchronized void onDisconnect(SocketIOClient client) {
        String userId = sessionDrivers.remove(client.getSessionId());
        if (userId != null && client.getSessionId().equals(driverSessions.get(userId))) {
            driverSessions.remove(userId);
        }
    }

    private Map<String, Object> reply(int returnCode, String msg, Map<String, Object> userInfo) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("returnCode", returnCode);
        reply.put("currentRev", currentRevision);
        if (msg != null) {
            reply.put("msg", msg);
        }
        if (userInfo != null) {
            reply.put("userInfo", userInfo);
        }
        return reply;
    }

    private Map<String, Object> userInfo(FleetStore.Driver driver) {
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("userId", driver.userId);
        userInfo.put("fleetId", driver.fleetId);
        userInfo.put("userName", driver.userName);
        userInfo.put("firstName", driver.firstName);
        userInfo.put("lastName", driver.lastName);
        userInfo.put("email", driver.email);
        if (driver.phoneNumber != null) {
            Map<String, Object> phone = new LinkedHashMap<>();
            phone.put("country", driver.phoneCountry);
            phone.put("number", driver.phoneNumber);
            phone.put("full", driver.phoneCountry + driver.phoneNumber);
            userInfo.put("phoneFormat", phone);
        }
        Map<String, Object> driverInfo = new LinkedHashMap<>();
        driverInfo.put("driverType", driver.driverType);
        driverInfo.put("drvId", driver.nationalId);
        driverInfo.put("driverLicenseNumber", driver.licenseNumber);
        driverInfo.put("forceMeter", driver.forceMeter);
        driverInfo.put("zoneId", java.util.Collections.singletonList(driver.zoneId));
        driverInfo.put("company", java.util.Collections.singletonMap("name", driver.companyName));
        userInfo.put("driverInfo", driverInfo);
        return userInfo;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Compares dotted revisions part by part as numbers; a missing revision counts as older.
     */
    static boolean isOlder(String revision, String than) {
        if (revision.isEmpty()) {
            return true;
        }
        String[] a = revision.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parse(a[i]) : 0;
            long y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: its HTTP API (the JDK's
 * HttpServer), answering from the FleetStore.
 */
package com.mivitra.stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP endpoints of the app's AppApi that the start-up path calls: POST /api/fleet/info (the
 * fleet-code check of the splash and fleet-code screens).
 */
public class FleetHttpApi {
    private final FleetStore store;
    private static final ObjectMapper mapper = new ObjectMapper();
    private HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    /** An HTTP endpoint: answers a request whose JSON body (null when none or not JSON) is read already. */
    public interface Route {
        void handle(HttpExchange exchange, Map<?, ?> body) throws IOException;
    }

    FleetHttpApi(FleetStore store) {
        this.store = store;
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/fleet/info", this::handleFleetInfo);
        for (Map.Entry<String, Route> route : routes.entrySet()) {
            server.createContext(route.getKey(), exchange -> route.getValue().handle(exchange, readJson(exchange.getRequestBody())));
        }
        server.start();
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Body {fleetId}. A known fleet gives returnCode 200 with its sign-in settings and whether it
     * is active; an unknown one returnCode 404 (still HTTP 200, as the app reads the code).
     */
    private void handleFleetInfo(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null);
            return;
        }
        Map<?, ?> body = readJson(exchange.getRequestBody());
        Object fleetId = body == null ? null : body.get("fleetId");
        FleetStore.Fleet fleet = fleetId == null ? null : store.getFleet(String.valueOf(fleetId));

        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> response = new LinkedHashMap<>();
        if (fleet == null) {
            reply.put("returnCode", fleetId == null ? 400 : 404);
            response.put("message", fleetId == null ? "fleetId is required" : "Unknown fleet " + fleetId);
        } else {
            reply.put("returnCode", 200);
            response.put("fleetId", fleet.fleetId);
            response.put("name", fleet.name);
            response.put("logLevel", fleet.logLevel);
            Map<String, Object> password = new LinkedHashMap<>();
            password.put("driver", fleet.passwordRequired);
            password.put("regBy", fleet.regBy);
            password.put("smsVerifyDriver", fleet.smsVerifyDriver);
            response.put("password", password);
            response.put("isActive", fleet.active);
        }
        reply.put("response", response);
        send(exchange, 200, reply);
    }

    private Map<?, ?> readJson(InputStream in) {
        try {
            return mapper.readValue(in, Map.class);
        } catch (IOException e) {
            return null;
        }
    }

    /** Sends {@code json} (none when null) with the HTTP status. */
    static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : mapper.writeValueAsString(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}

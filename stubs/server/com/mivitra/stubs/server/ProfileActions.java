/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of profile, inbox, documents, my trips, update, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of profile, inbox, documents, my trips, update.
 * "editProfile" {dataObjEncode: base64 image}: the image is kept as the driver's avatar, served under
 * the image URL, and answered {returnCode 200, response{avatar: its path}} (406 when it is no image).
 * "changePassword" {oldPw, newPw}: {code "1"} when the old password is the driver's, else {code "0"}.
 * "getListInbox" {start, end: how many}: {returnCode 200, response: that page of the driver's messages,
 * newest first}; "readInbox" {id} marks one read; "deleteListInbox" {listInbox: ids} deletes them.
 * "get_documents" {driverType}: the documents of the driver's fleet for that type. "getMyTrips"
 * {limit, skip}: that page of the driver's bookings, by pickup time. GET /files/...: the files kept in
 * the FleetStore (avatars, documents, about pages).
 * With the driver's details ("agree", "getDriverInfo") go the driver's likes, rating and weekly shift;
 * with a register reply the driver's unread message count (addUnreadCount).
 */
final class ProfileActions {

    private ProfileActions() {
    }

    static void install(DispatchServer server) {
        FleetStore store = server.getStore();
        for (String name : new String[]{"agree", "getDriverInfo"}) {
            DispatchServer.Action details = server.action(name);
            if (details != null) {
                server.on(name, (driver, data) -> withProfile(driver, details.answer(driver, data)));
            }
        }
        server.on("editProfile", (driver, data) -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            byte[] image = decode(data.get("dataObjEncode"));
            if (driver == null || image == null) {
                reply.put("returnCode", 406);
                return reply;
            }
            driver.avatar = "/files/avatar/" + driver.userId + ".png";
            store.putFile(driver.avatar, image);
            reply.put("returnCode", 200);
            reply.put("response", java.util.Collections.singletonMap("avatar", driver.avatar));
            return reply;
        });
        server.on("changePassword", (driver, data) -> {
            String newPassword = text(data.get("newPw"));
            boolean changed = driver != null && text(data.get("oldPw")).equals(driver.password) && !newPassword.isEmpty();
            if (changed) {
                driver.password = newPassword;
            }
            return java.util.Collections.singletonMap("code", changed ? "1" : "0");
        });
        server.on("getListInbox", (driver, data) -> {
            List<Map<String, Object>> page = new ArrayList<>();
            if (driver != null) {
                for (FleetStore.InboxMessage message : page(store.getInbox(driver.userId), data.get("start"), data.get("end"))) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("_id", message.id);
                    json.put("content", message.content);
                    json.put("read", message.read);
                    page.add(json);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("returnCode", driver == null ? 401 : 200);
            reply.put("response", page);
            return reply;
        });
        server.on("readInbox", (driver, data) -> {
            for (FleetStore.InboxMessage message : driver == null ? new ArrayList<FleetStore.InboxMessage>() : store.getInbox(driver.userId)) {
                if (message.id.equals(text(data.get("id")))) {
                    message.read = true;
                }
            }
            return java.util.Collections.singletonMap("returnCode", driver == null ? 401 : 200);
        });
        server.on("deleteListInbox", (driver, data) -> {
            if (driver != null && data.get("listInbox") instanceof List) {
                for (Object id : (List<?>) data.get("listInbox")) {
                    store.deleteInbox(driver.userId, text(id));
                }
            }
            return java.util.Collections.singletonMap("returnCode", driver == null ? 401 : 200);
        });
        server.on("get_documents", (driver, data) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            if (driver != null) {
                for (FleetStore.DriverDocument document : store.getDocuments(driver.fleetId, text(data.get("driverType")))) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("documentName", document.name);
                    json.put("documentUrl", document.path);
                    list.add(json);
                }
            }
            return list;
        });
        server.on("getMyTrips", (driver, data) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            if (driver != null) {
                for (FleetStore.Booking booking : page(store.getBookings(driver.userId), data.get("skip"), data.get("limit"))) {
                    list.add(booking.toJson());
                }
            }
            return list;
        });
        server.route("/files/", (exchange, body) -> {
            byte[] file = store.getFile(exchange.getRequestURI().getPath());
            if (file == null) {
                FleetHttpApi.send(exchange, 404, null);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                    : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            exchange.close();
        });
    }

    /** Adds to a register reply the driver's unread message count (userSetting, as the app's SyncState reads it). */
    static void addUnreadCount(FleetStore store, FleetStore.Driver driver, Map<String, Object> reply) {
        int unread = 0;
        for (FleetStore.InboxMessage message : store.getInbox(driver.userId)) {
            unread += message.read ? 0 : 1;
        }
        Map<String, Object> userSetting = new LinkedHashMap<>();
        userSetting.put("inbox", unread);
        userSetting.put("fleetInfo", new ArrayList<>());
        reply.put("userSetting", userSetting);
    }

    /** The driver's details with the driver's likes, rating and weekly shift in its operation, as the app's DriverStatus reads them. */
    @SuppressWarnings("unchecked")
    private static Object withProfile(FleetStore.Driver driver, Object details) {
        if (driver == null || !(details instanceof Map) || !(((Map<String, Object>) details).get("operation") instanceof Map)) {
            return details;
        }
        Map<String, Object> operation = (Map<String, Object>) ((Map<String, Object>) details).get("operation");
        operation.put("liked", driver.liked);
        operation.put("disLiked", driver.disLiked);
        Map<String, Object> rating = new LinkedHashMap<>();
        rating.put("stars", driver.ratingStars);
        rating.put("times", driver.ratingTimes);
        operation.put("rating", rating);
        if (driver.shiftName != null) {
            Map<String, Object> shift = new LinkedHashMap<>();
            shift.put("name", driver.shiftName);
            String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
            for (int i = 0; i < days.length; i++) {
                shift.put(days[i], driver.shiftDays[i]);
            }
            operation.put("shift", shift);
        }
        return details;
    }

    /** {@code count} items from {@code start} on. */
    private static <T> List<T> page(List<T> list, Object start, Object count) {
        int from = Math.min(Math.max(0, (int) number(start)), list.size());
        int to = Math.min(list.size(), from + Math.max(0, (int) number(count)));
        return new ArrayList<>(list.subList(from, to));
    }

    /** The image bytes of a base64 text; null when it is none. */
    private static byte[] decode(Object base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text(base64));
            return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes)) == null ? null : bytes;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}

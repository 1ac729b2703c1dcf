/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of sign-in to a driver with a car: SMS code, password reset, agreement, cars and plate, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of sign-in to a driver with a car: SMS code, password reset, agreement, cars and plate.
 * "agree" (the app routes its reply as "getDriverInfo") and "getDriverInfo" answer the driver's details
 * (fleet settings, vehicle types, status and vehicle); "bookIn" answers 1 when the driver has a car (the driver is then available), else 0;
 * "bookOff" 1; "getCars" the fleet's cars; "setVehicle" (the car's id) {code, vehicle}; "sendMailApp"
 * {returnCode} (the mail is kept in FleetStore.sentMails); POST /api/v2/resetPassword {phone,
 * countryCode, fleetId} returnCode 200 when the fleet has a driver with that phone number, else 404.
 */
final class SignInActions {

    private static final ObjectMapper mapper = new ObjectMapper();

    private SignInActions() {
    }

    static void install(DispatchServer server) {
        FleetStore store = server.getStore();
        server.on("agree", (driver, data) -> {
            if (driver == null) {
                return null;
            }
            driver.agreed = true;
            return driverInfo(store, driver);
        });
        server.on("getDriverInfo", (driver, data) -> driver == null ? null : driverInfo(store, driver));
        server.on("bookIn", (driver, data) -> {
            if (driver == null || store.getCar(driver.carId) == null) {
                return 0;
            }
            if (driver.shiftOver) {
                return 2;
            }
            driver.status = "bookIn";
            return 1;
        });
        server.on("bookOff", (driver, data) -> {
            if (driver == null) {
                return 0;
            }
            driver.status = "bookOff";
            store.leaveQueues(driver.userId);
            return 1;
        });
        server.on("getCars", (driver, data) -> {
            List<Map<String, Object>> cars = new ArrayList<>();
            if (driver != null) {
                for (FleetStore.Car car : store.getCars(driver.fleetId)) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("_id", car.carId);
                    json.put("type", java.util.Collections.singletonMap("name", car.vehicleType));
                    json.put("plateNumber", car.plateNumber);
                    json.put("vhcId", car.carNumber);
                    json.put("isDefault", car.carId.equals(driver.carId));
                    cars.add(json);
                }
            }
            return cars;
        });
        server.on("setVehicle", (driver, data) -> {
            FleetStore.Car car = store.getCar(String.valueOf(data.get("value")));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (driver == null || car == null || !car.fleetId.equals(driver.fleetId)) {
                reply.put("code", 0);
                return reply;
            }
            driver.carId = car.carId;
            reply.put("code", 1);
            // The app reads the vehicle as a JSON text.
            reply.put("vehicle", json(vehicle(car)));
            return reply;
        });
        server.on("sendMailApp", (driver, data) -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            String email = data.get("email") == null ? "" : String.valueOf(data.get("email"));
            if (driver == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                reply.put("returnCode", 406);
                return reply;
            }
            store.sentMails.add(data);
            reply.put("returnCode", 200);
            return reply;
        });
        server.route("/api/v2/resetPassword", (exchange, body) -> {
            FleetStore.Fleet fleet = body == null ? null : store.getFleet(String.valueOf(body.get("fleetId")));
            String phone = body == null ? "" : String.valueOf(body.get("phone"));
            boolean known = false;
            if (fleet != null) {
                for (FleetStore.Driver driver : store.getDrivers(fleet.fleetId)) {
                    known |= phone.equals(driver.phoneNumber);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("returnCode", known ? 200 : 404);
            FleetHttpApi.send(exchange, 200, reply);
        });
    }

    /**
     * The driver's details: the fleet's settings (AppConfig), its vehicle types (FeatureFlags) and the
     * driver's operation, status and vehicle (DriverStatus).
     */
    private static Map<String, Object> driverInfo(FleetStore store, FleetStore.Driver driver) {
        FleetStore.Fleet fleet = store.getFleet(driver.fleetId);
        Map<String, Object> fleetInfo = new LinkedHashMap<>();
        fleetInfo.put("fleetId", fleet.fleetId);
        fleetInfo.put("name", fleet.name);
        fleetInfo.putAll(fleet.settings);
        List<Map<String, Object>> vehicleTypes = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (FleetStore.Car car : store.getCars(fleet.fleetId)) {
            if (!types.contains(car.vehicleType)) {
                types.add(car.vehicleType);
                vehicleTypes.add(MainScreenActions.vehicleType(fleet, car.vehicleType));
            }
        }
        Map<String, Object> operation = new LinkedHashMap<>();
        operation.put("status", driver.status);
        FleetStore.Car car = store.getCar(driver.carId);
        // The app stores the vehicle with the status: a driver without a car has an empty one.
        operation.put("vehicle", car == null ? new LinkedHashMap<>() : vehicle(car));
        operation.put("currentBook", MainScreenActions.currentBookings(store, driver));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("fleetInfo", fleetInfo);
        info.put("vehicleTypes", vehicleTypes);
        info.put("operation", operation);
        return info;
    }

    /** A car as the app's VehicleInfo reads it. */
    private static Map<String, Object> vehicle(FleetStore.Car car) {
        Map<String, Object> vehicle = new LinkedHashMap<>();
        vehicle.put("vehicleType", car.vehicleType);
        vehicle.put("vehicleId", car.carId);
        vehicle.put("plateNumber", car.plateNumber);
        vehicle.put("vhcId", car.carNumber);
        vehicle.put("hwMetered", false);
        return vehicle;
    }

    private static String json(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}

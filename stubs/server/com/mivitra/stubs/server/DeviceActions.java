/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of the device's push token, location and network, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

/** The actions of the device's push token, location and network. */
final class DeviceActions {

    private DeviceActions() {
    }

    static void install(DispatchServer server) {
        // A new push token of the driver's device: the server pushes to it from now on.
        server.on("updateDeviceToken", (driver, data) -> {
            if (driver != null && data.get("deviceToken") != null) {
                driver.deviceToken = String.valueOf(data.get("deviceToken"));
            }
            return null;
        });
    }
}

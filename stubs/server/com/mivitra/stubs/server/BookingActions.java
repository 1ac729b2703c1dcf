/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of a booking from offer to drop-off, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

/** The actions of a booking from offer to drop-off. */
final class BookingActions {

    private BookingActions() {
    }

    static void install(DispatchServer server) {
    }
}

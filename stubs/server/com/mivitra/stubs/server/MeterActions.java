/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of the hardware meter's dispatch side, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

/** The actions of the hardware meter's dispatch side. */
final class MeterActions {

    private MeterActions() {
    }

    static void install(DispatchServer server) {
    }
}

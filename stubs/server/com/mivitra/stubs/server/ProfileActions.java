/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of profile, inbox, documents, my trips, update, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

/** The actions of profile, inbox, documents, my trips, update. */
final class ProfileActions {

    private ProfileActions() {
    }

    static void install(DispatchServer server) {
    }
}

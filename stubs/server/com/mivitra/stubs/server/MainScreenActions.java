/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of the main screen: book in and off, street hail, queues, deposit check, banners, token, logout, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

/** The actions of the main screen: book in and off, street hail, queues, deposit check, banners, token, logout. */
final class MainScreenActions {

    private MainScreenActions() {
    }

    static void install(DispatchServer server) {
    }
}

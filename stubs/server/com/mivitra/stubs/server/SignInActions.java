/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of sign-in to a driver with a car: SMS code, password reset, agreement, cars and plate, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

/** The actions of sign-in to a driver with a car: SMS code, password reset, agreement, cars and plate. */
final class SignInActions {

    private SignInActions() {
    }

    static void install(DispatchServer server) {
    }
}

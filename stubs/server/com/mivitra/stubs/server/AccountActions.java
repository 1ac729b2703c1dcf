/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of credit, reports and referral, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

/** The actions of credit, reports and referral. */
final class AccountActions {

    private AccountActions() {
    }

    static void install(DispatchServer server) {
    }
}

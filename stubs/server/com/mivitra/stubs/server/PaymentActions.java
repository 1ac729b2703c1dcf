/*
 * Stand-in for the fleet's dispatch server, which cannot be had here: the socket actions and HTTP
 * endpoints of receipts and payment, answered from the FleetStore.
 */
package com.mivitra.stubs.server;

/** The actions of receipts and payment. */
final class PaymentActions {

    private PaymentActions() {
    }

    static void install(DispatchServer server) {
    }
}

/*
 * Signs in, then opens a second socket.io client to the same server and registers the same
 * driver's phone, password and fleet from it. Once the server answers that register, the app must
 * show its duplicated-account message.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;

import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

/** The same driver signing in on another device ends this session with the app's message. */
public class DuplicatedAccountTest extends AppHostTest {

    @Test
    public void signingInOnAnotherDeviceEndsThisSession() throws Exception {
        assertTrue(signIn() instanceof AgreementActivity);
        Socket other = IO.socket(server.getSocketUrl());
        CountDownLatch replied = new CountDownLatch(1);
        // The register is sent from the connect handler, so it goes out only after the socket
        // connects; its ack counts the latch down.
        other.on(Socket.EVENT_CONNECT, args -> {
            try {
                JSONObject phone = new JSONObject().put("country", "+1").put("number", "5550101");
                other.emit("register", new JSONObject().put("phone", phone).put("password", "secret1")
                        .put("fleetId", "cityfleet").put("rv", "4.6.2801"), (Ack) reply -> replied.countDown());
            } catch (Exception e) {
                // The listener cannot throw the checked JSONException, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
        other.connect();
        try {
            assertTrue(replied.await(10, TimeUnit.SECONDS));
            assertTrue(host.runUntil(() -> shows(R.string.duplicated_account), 10000));
        } finally {
            other.close();
        }
    }
}

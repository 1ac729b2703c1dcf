package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.stubs.host.ShadowFirebaseInstanceId;

import org.junit.Test;

import unnamed.LocalDataStore;

/** A new push token is stored, and the screen in front sends it to the dispatch server. */
public class PushTokenTest extends AppHostTest {

    @Test
    public void aRefreshedTokenIsStoredAndReachesTheServer() throws Exception {
        signIn();
        String token = ShadowFirebaseInstanceId.refreshToken();
        assertTrue(host.runUntil(() -> token.equals(server.getStore().getDriver("drv-1").deviceToken), 10000));
        assertEquals(token, LocalDataStore.getInstance(host.app).getDeviceToken());
    }
}

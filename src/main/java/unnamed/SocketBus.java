package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

/**
 * Each resumed screen registers the socket server it expects (DeviceDb.getServer()). When that
 * address differs from the one registered before, for example after the sign-in screen pointed the
 * app at another server, a local broadcast ACTION_SERVER_CHANGED carries the new address in
 * EXTRA_SERVER so the socket link can reconnect.
 */
public class SocketBus {
    public static final String ACTION_SERVER_CHANGED = "socketBus.serverChanged";
    public static final String EXTRA_SERVER = "server";

    private static String registeredServer;

    public static synchronized void register(Activity activity, String server) {
        if (TextUtils.equals(registeredServer, server)) {
            return;
        }
        boolean changed = registeredServer != null;
        registeredServer = server;
        if (changed) {
            Intent intent = new Intent(ACTION_SERVER_CHANGED);
            intent.putExtra(EXTRA_SERVER, server);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}

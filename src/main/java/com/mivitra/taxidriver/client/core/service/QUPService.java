package com.mivitra.taxidriver.client.core.service;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import ca.galsaren.meter.BtMeterApplication;
import ca.galsaren.meter.BtMeterService;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.maps.model.LatLng;
import com.mivitra.mapprovider.map.LocationUpdatesBroadcastReceiver;
import com.mivitra.taxidriver.client.core.app.AppModule;
import com.mivitra.taxidriver.client.core.app.BaseModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccessToken;
import unnamed.ActionCodeData;
import unnamed.ActionDataPair;
import unnamed.AppConfig;
import unnamed.AppApi;
import unnamed.AuthResponse;
import unnamed.BaseDriverActivity;
import unnamed.Booking;
import unnamed.BookingAction;
import unnamed.CarInfo;
import unnamed.ChatMessage;
import unnamed.ConfigChangedEvent;
import unnamed.ConnectionStatusEvent;
import unnamed.ContinuableBook;
import unnamed.DeviceDb;
import unnamed.DeviceUtils;
import unnamed.DriverStatus;
import unnamed.FeatureFlags;
import unnamed.LocalDataStore;
import unnamed.ObjectWrapper;
import unnamed.PaymentEvent;
import unnamed.PhoneFormat;
import unnamed.PulsarState;
import unnamed.Referral;
import unnamed.ReferralInfo;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.RideInfo;
import unnamed.ShareLocationEvent;
import unnamed.SocketBus;
import unnamed.SocketRequest;
import unnamed.SocketResponseListener;
import unnamed.SyncState;
import unnamed.UserInfo;

/**
 * The long-running service behind every screen. It holds the socket.io link to the dispatch
 * server named by DeviceDb.getServer(), registers the stored driver on it and sends the screens'
 * SocketRequests with their acks, timeouts and retries. Server pushes and link changes go out on
 * the bus. It also follows the device location (LocationManager and fused updates), records the
 * trip tracks, and holds the Pulsar meter's Bluetooth link (or hands a Galsaren meter to
 * BtMeterService).
 * Every callback is moved to the main thread, so the state below is only touched there.
 */
public class QUPService extends Service {

    /**
     * Register action name: "registerUsername" when the fleet signs drivers in by username
     * (DeviceDb.getRegBy() == 1), otherwise "register". SplashActivity sets it too.
     */
    public static String ACTION_REGISTER = "register";

    /**
     * Request modes that the service handles itself instead of sending them as they are.
     */
    private static final int MODE_AGREE = 1, MODE_QUEUE = 2, MODE_CANCEL_PENDING = 3, MODE_REGISTER = 4,
            MODE_LOCATION = 5, MODE_METER_CONNECT = 6, MODE_DISCONNECT = 7, MODE_METER_DISCONNECT = 8,
            MODE_LOCATION_REPLY = 9, MODE_LOGOUT = 10, MODE_METER_WRITE = 12, MODE_NO_RETRY = 14,
            MODE_BUS_REPLY = 15;

    /**
     * Hardware meter states returned by getHardwareConnectionState.
     */
    private static final int METER_NONE = 0, METER_CONNECTING = 2, METER_CONNECTED = 3;

    /**
     * Chat message states: 0 not delivered, 1 delivered (2, sending, is set by the screen).
     */
    private static final int CHAT_FAILED = 0, CHAT_SENT = 1;

    private static final long LOCATION_INTERVAL_MS = 2000;
    private static final long SHARE_LOCATION_TIMEOUT_MS = 60000;
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Inject
    Bus bus;
    @Inject
    LifecycleTracker lifecycleTracker;
    @Inject
    QUpNotificationManager notificationManager;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final Gson gson = new Gson();

    private Socket socket;
    /**
     * True once the server accepted the register (return code 1) on the current link.
     */
    private boolean registered;
    /**
     * Set when the link is closed on purpose (disconnect request, logout, another device took the
     * account, service stopped), so the closing is not reported as a lost connection.
     */
    private boolean closing;
    /**
     * Set by a start from the screens ("startByUser"): the next register reply goes to the screen
     * in front instead of the bus.
     */
    private boolean routeRegisterToFront;
    private boolean disconnectReported;
    private final List<PendingCall> pendingCalls = new ArrayList<>();
    private final List<PendingCall> unsentCalls = new ArrayList<>();
    /**
     * Offers that arrived while another offer was on screen, opened one by one as each closes.
     */
    private final Queue<String> offerQueue = new ArrayDeque<>();

    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * The booking whose trip is being recorded since onPickUp, until onDropOff.
     */
    private String tripBookId;
    private String endedTripBookId;
    private String shareBookId;
    private double[] shareGeo;

    private int hardwareState = METER_NONE;
    private String hardwareName;
    private int meterAttempt;
    private BluetoothSocket meterSocket;
    private OutputStream meterOut;
    private final ExecutorService meterWriter = Executors.newSingleThreadExecutor();
    private int galsarenState;
    private String galsarenName;

    public QUPService() {
    }

    public class LocalBinder extends Binder {
        public QUPService getService() {
            return QUPService.this;
        }
    }

    /**
     * Extends the app graph only to make this service injectable; it adds no bindings of its own.
     */
    @dagger.Module(addsTo = AppModule.class, injects = {QUPService.class})
    public static class QUpServiceModule implements BaseModule {
    }

    //region Lifecycle
    @Override
    public void onCreate() {
        super.onCreate();
        ((DriverApplication) getApplicationContext()).getAppGraph().plus(new QUpServiceModule()).inject(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocalBroadcastManager.getInstance(this).registerReceiver(galsarenReceiver,
                new IntentFilter("galsaren.connectionChanged"));
        LocalBroadcastManager.getInstance(this).registerReceiver(serverChangedReceiver,
                new IntentFilter(SocketBus.ACTION_SERVER_CHANGED));
        LocalBroadcastManager.getInstance(this).registerReceiver(fusedLocationReceiver,
                new IntentFilter("com.qup.apps.broadcast"));
        startLocationUpdates();
        connect();
        bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("startByUser", false)) {
            // The screen that started the service waits for the register reply.
            routeRegisterToFront = true;
            closing = false;
            if (socket != null && socket.connected()) {
                register(frontListener);
            } else {
                connect();
                if (socket == null) {
                    // No usable server address: the screen gets the failure instead of waiting.
                    frontListener.onSocketAbstractResponse(ACTION_REGISTER, RequestResult.error(ACTION_REGISTER, null));
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        closeSocket();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(
                    PendingIntent.getBroadcast(this, 0, new Intent(this, LocationUpdatesBroadcastReceiver.class)
                            .setAction("location.update.action.PROCESS_UPDATES"), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        meterAttempt++;
        closeMeterSocket();
        meterWriter.shutdown();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(galsarenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serverChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fusedLocationReceiver);
        mainHandler.removeCallbacksAndMessages(null);
        subscriptions.clear();
        super.onDestroy();
    }
    //endregion

    //region Socket link
    private void connect() {
        if (socket != null) {
            return;
        }
        String server = DeviceDb.getInstance(this).getServer();
        if (TextUtils.isEmpty(server)) {
            return;
        }
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = true;
        try {
            socket = IO.socket(server, options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        closing = false;
        Socket link = socket;
        link.on(Socket.EVENT_CONNECT, args -> runForLink(link, this::onConnected));
        link.on(Socket.EVENT_DISCONNECT, args -> runForLink(link, this::onDisconnected));
        link.on(Socket.EVENT_CONNECT_ERROR, args -> runForLink(link, this::onConnectError));
        link.on(Socket.EVENT_RECONNECTING, args -> runForLink(link, this::onReconnecting));
        listen("offer", this::onOffer);
        listen("chat", this::onChat);
        listen("updateBook", this::onBookEdited);
        listen("shareLocation", this::onShareLocation);
        listen("configChanged", this::onConfigChanged);
        listen("serverMsg", data -> postStatus("serverMsg", 0, ((JSONObject) data).optString("msg")));
        listen("doAnything", data -> postStatus("doAnything", 0, ((JSONObject) data).optString("msg")));
        listen("duplicatedAccount", data -> onDuplicatedAccount());
        listen("driverStatus", this::onDriverStatus);
        socket.connect();
    }

    private interface PushHandler {
        void handle(Object data) throws Exception;
    }

    /**
     * Handles a server push on the main thread; a push without data passes null.
     */
    private void listen(String event, PushHandler handler) {
        Socket link = socket;
        link.on(event, args -> runForLink(link, () -> {
            try {
                handler.handle(args.length > 0 ? args[0] : null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    /**
     * Runs a socket event on the main thread, unless that link has been closed since.
     */
    private void runForLink(Socket link, Runnable task) {
        mainHandler.post(() -> {
            if (link == socket) {
                task.run();
            }
        });
    }

    private void closeSocket() {
        closing = true;
        registered = false;
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private void onConnected() {
        disconnectReported = false;
        // A driver is registered again on every (re)connection; without a stored driver only a
        // start from the screens registers, so that the reply can send them to sign-in.
        if (routeRegisterToFront) {
            register(frontListener);
        } else if (LocalDataStore.getInstance(this).isHaveUserData()) {
            register(reconnectListener);
        }
        sendHeldCalls();
    }

    private void onDisconnected() {
        registered = false;
        if (!closing) {
            reportDisconnect();
        }
    }

    private void onConnectError() {
        if (routeRegisterToFront && !disconnectReported) {
            frontListener.onSocketAbstractResponse(ACTION_REGISTER, RequestResult.error(ACTION_REGISTER, null));
        }
        if (!closing) {
            reportDisconnect();
        }
    }

    private void reportDisconnect() {
        if (disconnectReported) {
            return;
        }
        disconnectReported = true;
        postStatus("disconnect", 0, null);
        if (!lifecycleTracker.isAppIsInForeground()) {
            notificationManager.pushNotificationConnection(getString(R.string.no_connection));
        }
    }

    private void onReconnecting() {
        if (!closing) {
            postStatus("reconnecting", 0, null);
        }
    }

    private void postStatus(String status, int action, String data) {
        bus.post(new ConnectionStatusEvent(status, action, data));
    }

    private void onDuplicatedAccount() {
        // Another device registered this driver: stop here instead of reconnecting and taking the
        // account back.
        closeSocket();
        postStatus("duplicatedAccount", 0, null);
    }

    public boolean isConnectToServer() {
        return socket != null && socket.connected() && registered;
    }

    /**
     * Registers the stored driver. Without one, an empty driver of the saved fleet is sent, and
     * the server's refusal sends the screens to fleet code or sign-in.
     */
    private void register(SocketResponseListener listener) {
        boolean isAccountBased = DeviceDb.getInstance(this).getRegBy() == 1;
        ACTION_REGISTER = isAccountBased ? "registerUsername" : "register";
        UserInfo user = LocalDataStore.getInstance(this).getUserInfo();
        if (user == null) {
            user = new UserInfo();
            user.setFleetId(DeviceDb.getInstance(this).getFleetId());
            user.setPhoneFormat(new PhoneFormat("", "", ""));
        } else if (DeviceDb.getInstance(this).isPasswordRequire()) {
            // The password as last changed (ChangePasswordActivity keeps it in DeviceDb).
            user.setPassword(DeviceDb.getInstance(this).getPass());
        }
        SocketRequest request = new SocketRequest(RequestJsonBuilder.getJSONAuthorise(user, isAccountBased, this),
                ACTION_REGISTER, listener);
        request.setMode(MODE_REGISTER);
        emit(request, ACTION_REGISTER);
    }

    /**
     * Register replies of a start from the screens go to the screen in front (SplashActivity
     * handles every return code); with no screen alive they are handled as after a reconnect.
     */
    private final SocketResponseListener frontListener = new SocketResponseListener() {
        @Override
        public void onSocketAbstractResponse(String command, RequestResult response) {
            if (response.isSuccess()) {
                routeRegisterToFront = false;
            }
            Context front = lifecycleTracker.getContext();
            if (front instanceof SocketResponseListener) {
                ((SocketResponseListener) front).onSocketAbstractResponse(command, response);
            } else {
                reconnectListener.onSocketAbstractResponse(command, response);
            }
        }
    };

    /**
     * Register replies after a reconnection become connection events for the open screens.
     */
    private final SocketResponseListener reconnectListener = new SocketResponseListener() {
        @Override
        public void onSocketAbstractResponse(String command, RequestResult response) {
            if (!response.isSuccess()) {
                return;
            }
            AuthResponse auth = (AuthResponse) response.getModel();
            switch (auth.getReturnCode()) {
                case 1:
                case 3:
                case 4:
                case 6:
                case 7:
                    postStatus("reconnect", auth.getReturnCode(), auth.getMsg());
                    break;
                case 10:
                    postStatus("serverMsg", 0, auth.getMsg());
                    break;
                case 0:
                case -1:
                case 8:
                case 14:
                    // Server busy or answering for another server: the link stays unregistered.
                    break;
                default:
                    postStatus("doAnything", 0, auth.getMsg());
                    break;
            }
        }
    };

    /**
     * Asks for a map token; the reply is stored for the map client (postReply).
     */
    private void requestMapToken() {
        SocketRequest request = new SocketRequest(
                RequestJsonBuilder.getTokenMap(LocalDataStore.getInstance(this).getDeviceToken()), "getTokenMapProvider", null);
        request.setMode(MODE_BUS_REPLY);
        emit(request, "getTokenMapProvider");
    }

    private AuthResponse onRegisterReply(Object model) throws JSONException {
        AuthResponse auth = gson.fromJson(String.valueOf(model), AuthResponse.class);
        registered = auth.getReturnCode() == 1;
        if (registered) {
            // The driver's sync state (unread messages) comes with the reply.
            JSONObject reply = new JSONObject(String.valueOf(model));
            if (reply.has("userSetting")) {
                LocalDataStore.getInstance(this).addRVSSetting(gson.fromJson(reply.getJSONObject("userSetting").toString(), SyncState.class));
            }
            disconnectReported = false;
            notificationManager.cancelConnection();
            if (DeviceDb.getInstance(this).isTokenExpired()) {
                requestMapToken();
            }
        }
        return auth;
    }
    //endregion

    //region Requests
    /**
     * The one entry point for the screens' requests. Modes 3, 5-9 and 12 are handled here; every
     * other request is sent to the server with an ack, and its reply (or failure) reaches the
     * request's listener.
     */
    public void callSocketAbstract(SocketRequest request) {
        switch (request.getMode()) {
            case MODE_CANCEL_PENDING:
                cancelPendingCalls();
                deliver(request.getListener(), request.getAction(), RequestResult.success(null));
                break;
            case MODE_LOCATION:
                startLocationUpdates();
                break;
            case MODE_LOCATION_REPLY:
                startLocationUpdates();
                deliver(request.getListener(), request.getAction(), RequestResult.success(getKnownLocation()));
                break;
            case MODE_METER_CONNECT:
                connectMeter(request.getAction(), Boolean.TRUE.equals(request.getObject()));
                break;
            case MODE_METER_DISCONNECT:
                disconnectMeter();
                break;
            case MODE_METER_WRITE:
                writeMeter(String.valueOf(request.getObject()));
                break;
            case MODE_DISCONNECT:
                closeSocket();
                deliver(request.getListener(), request.getAction(), RequestResult.success(null));
                break;
            case MODE_AGREE:
                // The server answers the agreement with the driver's details.
                emit(request, "getDriverInfo");
                break;
            default:
                if (request.getAction() != null) {
                    emit(request, request.getAction());
                }
                break;
        }
    }

    /**
     * The screens' fragments hand their requests on over the bus (BaseFragment.forwardToActivity).
     */
    @Subscribe
    public void onRequest(SocketRequest request) {
        callSocketAbstract(request);
    }

    /**
     * One send of a request: it is both the ack and the timeout task, and only the first of the
     * two counts.
     */
    private final class PendingCall implements Ack, Runnable {
        final SocketRequest request;
        final String replyName;
        final Object payload;
        boolean done;

        PendingCall(SocketRequest request, String replyName, Object payload) {
            this.request = request;
            this.replyName = replyName;
            this.payload = payload;
        }

        @Override
        public void call(Object... args) {
            request.call(args);
            Object model = args.length > 0 ? args[0] : null;
            mainHandler.post(() -> onReply(this, model));
        }

        @Override
        public void run() {
            onTimeout(this);
        }
    }

    private void emit(SocketRequest request, String replyName) {
        if (socket == null) {
            connect();
        }
        if (socket == null) {
            // No server address in the settings: nothing can be sent.
            deliver(request.getListener(), replyName, RequestResult.error(replyName, null));
            return;
        }
        Object payload = request.getObject();
        if (payload instanceof Booking) {
            payload = bookIdJson(((Booking) payload).getBookId());
        }
        PendingCall call = new PendingCall(request, replyName, payload);
        pendingCalls.add(call);
        if (socket.connected()) {
            send(call);
        } else {
            // Held until the link is up, then sent after the register (onConnected).
            unsentCalls.add(call);
        }
        mainHandler.postDelayed(call, request.getTimeRetry());
    }

    private void send(PendingCall call) {
        socket.emit(call.request.getAction(), new Object[]{call.payload}, call);
        call.request.send();
    }

    private void sendHeldCalls() {
        List<PendingCall> held = new ArrayList<>(unsentCalls);
        unsentCalls.clear();
        for (PendingCall call : held) {
            if (!call.done) {
                send(call);
            }
        }
    }

    private void onReply(PendingCall call, Object model) {
        if (call.done) {
            return;
        }
        call.done = true;
        mainHandler.removeCallbacks(call);
        pendingCalls.remove(call);
        SocketRequest request = call.request;
        request.received(model);
        try {
            switch (request.getMode()) {
                case MODE_REGISTER:
                    model = onRegisterReply(model);
                    break;
                case MODE_AGREE:
                    saveDriverInfo((JSONObject) model);
                    break;
                case MODE_LOGOUT:
                    clearAllUserInfo(this);
                    closeSocket();
                    break;
                case MODE_QUEUE:
                    openNextOffer();
                    break;
                case MODE_BUS_REPLY:
                    postReply(request.getAction(), call.payload, model, true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            deliver(request.getListener(), call.replyName, RequestResult.error(call.replyName, model));
            return;
        }
        deliver(request.getListener(), call.replyName, RequestResult.success(model));
    }

    /**
     * No ack in time: the request is sent again until isOverRetry (mode 14 is sent once), then
     * the listener gets a timeout.
     */
    private void onTimeout(PendingCall call) {
        if (call.done) {
            return;
        }
        call.done = true;
        pendingCalls.remove(call);
        unsentCalls.remove(call);
        SocketRequest request = call.request;
        request.setRetry();
        if (request.getMode() != MODE_NO_RETRY && !request.isOverRetry()) {
            emit(request, call.replyName);
            return;
        }
        JSONObject info = new JSONObject();
        request.timeout(info);
        if (request.getMode() == MODE_BUS_REPLY) {
            try {
                postReply(request.getAction(), call.payload, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        deliver(request.getListener(), call.replyName, RequestResult.timeout(call.replyName, info));
    }

    /**
     * Drops every request still waiting for its ack, so a late reply reaches no screen.
     */
    private void cancelPendingCalls() {
        for (PendingCall call : pendingCalls) {
            call.done = true;
            mainHandler.removeCallbacks(call);
        }
        pendingCalls.clear();
        unsentCalls.clear();
    }

    private void deliver(SocketResponseListener listener, String name, RequestResult result) {
        if (listener != null) {
            listener.onSocketAbstractResponse(name, result);
        }
    }

    /**
     * Mode 15 replies that screens wait for on the bus: the cancel code, the chat message's
     * delivery, a payment's result; the map token is stored for the map client.
     */
    private void postReply(String action, Object payload, Object model, boolean success) throws JSONException {
        switch (action) {
            case "cancel":
                if (success) {
                    int code = model instanceof JSONObject ? ((JSONObject) model).getInt("returnCode")
                            : Integer.parseInt(String.valueOf(model));
                    bus.post(new ObjectWrapper(code));
                }
                break;
            case "chat":
                JSONObject chat = (JSONObject) payload;
                int status = success ? CHAT_SENT : CHAT_FAILED;
                LocalDataStore.getInstance(this).updateMessageStatus(chat.getString("id"), status);
                bus.post(new ChatMessage(chat.getString("bookId"), chat.getString("id"), true,
                        chat.optString("body"), null, status));
                break;
            case "complete":
            case "payForHardWare":
                // The card screen (typed or swiped card, paymentType 2 or 4) reads its own
                // "complete" reply; its hardware payment and the pending receipt's payments come
                // as PaymentEvent 1 and 2.
                if (success) {
                    int paymentType = ((JSONObject) payload).optInt("paymentType");
                    boolean cardScreen = paymentType == 2 || paymentType == 4;
                    if (!cardScreen) {
                        bus.post(new PaymentEvent((JSONObject) model, 2));
                    } else if (action.equals("payForHardWare")) {
                        bus.post(new PaymentEvent((JSONObject) model, 1));
                    }
                }
                break;
            case "getTokenMapProvider":
                if (success) {
                    JSONObject token = (JSONObject) model;
                    DeviceDb.getInstance(this).addTokenMap(token.getString("token"),
                            System.currentTimeMillis() + token.getLong("expiresIn") * 1000L);
                }
                break;
        }
    }

    /**
     * The agreement is answered with the driver's details: the fleet's settings, its vehicle types,
     * the driver's operation (status and vehicle) and, where the fleet has one, its referral program
     * and the driver's code, which the screens read from the store.
     */
    private void saveDriverInfo(JSONObject info) throws JSONException {
        LocalDataStore store = LocalDataStore.getInstance(this);
        store.addFleetInfo(AppConfig.get(info.getJSONObject("fleetInfo").toString()));
        store.addVehicleType(new FeatureFlags().get(new JsonParser().parse(info.getJSONArray("vehicleTypes").toString())));
        store.addOperation(DriverStatus.get(info.getJSONObject("operation").toString()));
        if (info.has("referral")) {
            store.saveReferral(gson.fromJson(info.getJSONObject("referral").toString(), Referral.class));
        }
        if (info.has("referralInfo")) {
            store.saveReferralInfo(gson.fromJson(info.getJSONObject("referralInfo").toString(), ReferralInfo.class));
        }
    }

    private static JSONObject bookIdJson(String bookId) {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    //endregion

    //region Server pushes
    /**
     * A booking offered to this driver: stored, then shown on the request screen, or queued while
     * another offer is on screen.
     */
    private void onOffer(Object data) {
        Booking booking = Booking.get(data);
        LocalDataStore.getInstance(this).addBook(booking);
        if (lifecycleTracker.getContext() instanceof RequestActivity) {
            offerQueue.add(booking.getBookId());
        } else {
            openOffer(booking.getBookId());
        }
    }

    private void openOffer(String bookId) {
        Intent intent = new Intent(this, RequestActivity.class);
        intent.putExtra("rq", bookId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the next queued offer that is still stored (a cancelled offer is gone from the store).
     */
    private void openNextOffer() {
        while (!offerQueue.isEmpty()) {
            String bookId = offerQueue.poll();
            if (LocalDataStore.getInstance(this).getBooking(bookId) != null) {
                openOffer(bookId);
                return;
            }
        }
    }

    /**
     * The dispatcher edited a booking this driver holds: it is stored again, and the open screens
     * show it (BookingAction 4; ContinuableBook 4 for the note on the request screen).
     */
    private void onBookEdited(Object data) {
        Booking booking = Booking.get(data);
        if (LocalDataStore.getInstance(this).getBooking(booking.getBookId()) != null) {
            LocalDataStore.getInstance(this).updateBook(booking);
            bus.post(new BookingAction(booking, 4));
            ContinuableBook edited = new ContinuableBook(booking);
            edited.setIsContinue(4);
            bus.post(edited);
        }
    }

    private void onChat(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String bookId = json.getString("bookId");
        ChatMessage message = new ChatMessage(bookId, json.getString("id"), false, json.getString("body"),
                json.optString("date"), CHAT_SENT);
        LocalDataStore.getInstance(this).addMessageReceiver(message, bookId);
        bus.post(message);
        if (!lifecycleTracker.isAppIsInForeground() || !(lifecycleTracker.getContext() instanceof MessagesActivity)) {
            notificationManager.pushNotificationMessage(message.getMessage(), bookId);
        }
    }

    /**
     * The passenger's shared position; each one restarts the share time-out.
     */
    private void onShareLocation(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        JSONArray geo = json.getJSONArray("geo");
        shareBookId = json.getString("bookId");
        shareGeo = new double[]{geo.getDouble(0), geo.getDouble(1)};
        boolean sharing = json.optBoolean("isShareLocation", true);
        bus.post(new ShareLocationEvent(shareBookId, shareGeo, sharing, false));
        if (sharing) {
            overTimeShare();
        } else {
            mainHandler.removeCallbacks(shareTimeout);
        }
    }

    /**
     * Starts (again) the countdown after which the passenger's shared position counts as stale.
     */
    public void overTimeShare() {
        mainHandler.removeCallbacks(shareTimeout);
        mainHandler.postDelayed(shareTimeout, SHARE_LOCATION_TIMEOUT_MS);
    }

    private final Runnable shareTimeout = () -> {
        String bookId = shareBookId;
        double[] geo = shareGeo;
        if (bookId == null) {
            for (Booking booking : LocalDataStore.getInstance(this).getBook()) {
                if (booking.isShareLocation()) {
                    bookId = booking.getBookId();
                    geo = booking.getGeo();
                    break;
                }
            }
        }
        if (bookId != null) {
            bus.post(new ShareLocationEvent(bookId, geo, true, true));
        }
    };

    /**
     * The server changed the driver's status (booked in or off, end of shift): it is stored and
     * the screens follow it.
     */
    private void onDriverStatus(Object data) {
        DriverStatus status = DriverStatus.get(String.valueOf(data));
        LocalDataStore.getInstance(this).updateStatusDriver(status.getStatus());
        bus.post(status);
    }

    /**
     * The fleet changed the driver's settings: they are stored and the screens re-apply them.
     */
    private void onConfigChanged(Object data) {
        JSONObject json = (JSONObject) data;
        LocalDataStore.getInstance(this).updateConfigDrv(json.optBoolean("carHailing"),
                json.optBoolean("licensePlate"), json.optBoolean("standInQueue"),
                json.optBoolean("hardwareMeter"), json.optInt("multipleOptions"),
                json.optInt("arriveValue"), json.optBoolean("arriveLimited"),
                json.optInt("googleAddress"), json.optBoolean("format24Hour"),
                json.optBoolean("showEnterCard"));
        bus.post(new ConfigChangedEvent());
    }
    //endregion

    //region Session
    /**
     * Wipes the stored driver, bookings and fleet data; the fleet code and server settings stay.
     */
    public static void clearAllUserInfo(Context context) {
        LocalDataStore.getInstance(context).reset(context);
    }

    /**
     * Renews the OAuth access token of the driver with this phone number.
     */
    public void getToken(String phoneNumber, String countryIso) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phoneNumber);
        body.put("countryCode", countryIso);
        body.put("fleetId", DeviceDb.getInstance(this).getFleetId());
        subscriptions.add(QUpRestAdapter.createApi(this, AppApi.class).getOauthToken(body)
                .subscribeOn(Schedulers.io())
                .subscribe(this::saveAccessToken, Throwable::printStackTrace));
    }

    private void saveAccessToken(AccessToken token) {
        DeviceDb.getInstance(this).addAccessToken(token.getAccessToken(),
                System.currentTimeMillis() + token.getExpiresIn() * 1000L);
    }
    //endregion

    //region Location
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Fused location updates, handed on by LocationUpdatesBroadcastReceiver.
     */
    private final BroadcastReceiver fusedLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.qup.apps.location");
            if (location != null) {
                onNewLocation(location);
            }
        }
    };

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * (Re)starts GPS, network and fused updates; without the location permission nothing is asked.
     */
    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }
        locationManager.removeUpdates(locationListener);
        // Fused updates come back through LocationUpdatesBroadcastReceiver (fusedLocationReceiver).
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                LocationRequest.create().setInterval(LOCATION_INTERVAL_MS).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                PendingIntent.getBroadcast(this, 0, new Intent(this, LocationUpdatesBroadcastReceiver.class)
                        .setAction("location.update.action.PROCESS_UPDATES"), PendingIntent.FLAG_UPDATE_CURRENT));
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, 0, locationListener,
                        Looper.getMainLooper());
            }
        }
    }

    /**
     * The last fix received, else the newest one the providers remember; null when none.
     */
    @SuppressWarnings("MissingPermission")
    private Location getKnownLocation() {
        if (lastLocation != null || locationManager == null || !hasLocationPermission()) {
            return lastLocation;
        }
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void getLastLocation(Consumer<Location> consumer) {
        try {
            consumer.accept(getKnownLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNewLocation(Location location) {
        lastLocation = location;
        recordTrack(location);
        bus.post(location);
    }

    /**
     * Adds the position to the trip track of the booking being driven, or to the way-to-pickup
     * track of a booking on its way.
     */
    private void recordTrack(Location location) {
        LocalDataStore store = LocalDataStore.getInstance(this);
        if (tripBookId != null) {
            store.addTrackingLocation(location.getLatitude(), location.getLongitude(), tripBookId);
            return;
        }
        for (Booking booking : store.getBook()) {
            if (booking.getBookId().equals(endedTripBookId)) {
                continue;
            }
            if (booking.getStatus() == Booking.ENGAGED) {
                store.addTrackingLocation(location.getLatitude(), location.getLongitude(), booking.getBookId());
            } else if (booking.getStatus() == Booking.BOOKED) {
                store.addTrackingLocationOTW(location.getLatitude(), location.getLongitude(), booking.getBookId());
            }
        }
    }

    /**
     * The passenger is on board: from now on positions go to this booking's trip track, starting
     * with the current one.
     */
    public void onPickUp(String bookId) {
        tripBookId = bookId;
        endedTripBookId = null;
        Location location = getKnownLocation();
        if (location != null) {
            LocalDataStore.getInstance(this).addTrackingLocation(location.getLatitude(), location.getLongitude(), bookId);
        }
    }

    /**
     * The trip of bookId ended (the caller has drawn its route from origin to destination over
     * routePoints, distance long): its track is closed.
     */
    public void onDropOff(String origin, String destination, List<LatLng> routePoints, String distance, String bookId) {
        if (tripBookId == null || tripBookId.equals(bookId)) {
            tripBookId = null;
        }
        endedTripBookId = bookId;
    }
    //endregion

    //region Hardware meter
    public int getHardwareConnectionState() {
        return hardwareState;
    }

    public String getHardwareName() {
        return hardwareName;
    }

    /**
     * Connects the meter at this Bluetooth address: a Pulsar meter over its serial link here, a
     * Galsaren meter through BtMeterService.
     */
    private void connectMeter(String address, boolean isPulsar) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            bus.post(new ActionCodeData(13, address));
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        String name = TextUtils.isEmpty(device.getName()) ? address : device.getName();
        if (!isPulsar) {
            connectGalsaren(device, name);
            return;
        }
        int attempt = ++meterAttempt;
        closeMeterSocket();
        hardwareName = name;
        hardwareState = METER_CONNECTING;
        bus.post(new ActionCodeData(11, name));
        new Thread(() -> runMeterLink(attempt, device)).start();
    }

    /**
     * Runs on its own thread: connects, then reads the meter's lines until the link ends.
     */
    private void runMeterLink(int attempt, BluetoothDevice device) {
        try {
            BluetoothSocket link = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            try {
                link.connect();
            } catch (IOException e) {
                link.close();
                throw e;
            }
            OutputStream out = link.getOutputStream();
            mainHandler.post(() -> onMeterConnected(attempt, link, out));
            BufferedReader reader = new BufferedReader(new InputStreamReader(link.getInputStream(), "US-ASCII"));
            String line;
            while ((line = reader.readLine()) != null) {
                String text = line.trim();
                mainHandler.post(() -> onMeterLine(attempt, text));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mainHandler.post(() -> onMeterClosed(attempt));
    }

    private void onMeterConnected(int attempt, BluetoothSocket link, OutputStream out) {
        if (attempt != meterAttempt) {
            // Disconnected or replaced while connecting.
            try {
                link.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        meterSocket = link;
        meterOut = out;
        hardwareState = METER_CONNECTED;
        BaseDriverActivity.currentHWStatus = true;
        bus.post(new ActionCodeData(12, hardwareName));
    }

    /**
     * Printer replies ("|PA|RP": reply code, then the command it answers) and the meter's car and
     * ride frames ("$DTXG,...#").
     */
    private void onMeterLine(int attempt, String line) {
        if (attempt != meterAttempt) {
            return;
        }
        if (line.startsWith("|") && line.length() >= 3) {
            bus.post(new ActionDataPair(line.substring(0, 3), line.substring(3)));
        } else if (line.startsWith("$") && line.endsWith("#")) {
            RideInfo rideInfo = new RideInfo();
            CarInfo carInfo = new CarInfo();
            if (line.startsWith(rideInfo.getDataPrefix()) && rideInfo.updateData(line)) {
                bus.post(rideInfo);
            } else if (line.startsWith(carInfo.getDataPrefix()) && carInfo.updateData(line)) {
                bus.post(carInfo);
            }
        }
    }

    private void onMeterClosed(int attempt) {
        if (attempt != meterAttempt) {
            return;
        }
        boolean wasConnected = hardwareState == METER_CONNECTED;
        closeMeterSocket();
        hardwareState = METER_NONE;
        if (wasConnected) {
            BaseDriverActivity.currentHWStatus = false;
            bus.post(new PulsarState(true));
        } else {
            bus.post(new ActionCodeData(13, hardwareName));
        }
    }

    private void disconnectMeter() {
        meterAttempt++;
        closeMeterSocket();
        hardwareState = METER_NONE;
        BaseDriverActivity.currentHWStatus = false;
        bus.post(new ActionCodeData(13, hardwareName));
    }

    private void closeMeterSocket() {
        meterOut = null;
        if (meterSocket != null) {
            try {
                meterSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            meterSocket = null;
        }
    }

    /**
     * Sends one line of text to the Pulsar meter (printer commands).
     */
    private void writeMeter(String text) {
        OutputStream out = meterOut;
        if (out == null) {
            return;
        }
        meterWriter.execute(() -> {
            try {
                out.write((text + "\n").getBytes("US-ASCII"));
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private void connectGalsaren(BluetoothDevice device, String name) {
        BtMeterApplication meter = BtMeterApplication.getAppInstance();
        meter.setStoredMeterAddress(device.getAddress());
        meter.setStoredDeviceName(name);
        galsarenName = name;
        if (DeviceUtils.isMyServiceRunning(this, BtMeterService.class)) {
            // BtMeterService reads the device's bond state from the intent.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("galsaren.connect")
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        } else {
            // BtMeterService connects to the stored meter when it is created.
            startService(new Intent(this, BtMeterService.class));
        }
    }

    /**
     * A screen pointed the app at another socket server (SocketBus): the link moves there.
     */
    private final BroadcastReceiver serverChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeSocket();
            connect();
        }
    };

    /**
     * Turns BtMeterService's link states (0 disconnected, 1 connecting, 2 connected) into the
     * meter events the screens show.
     */
    private final BroadcastReceiver galsarenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("CONNECTION_STATE", 0);
            String name = BtMeterApplication.getAppInstance().getStoredDeviceName();
            if (TextUtils.isEmpty(name)) {
                name = galsarenName;
            }
            switch (state) {
                case 1:
                    bus.post(new ActionCodeData(11, name));
                    break;
                case 2:
                    BaseDriverActivity.currentHWStatus = true;
                    bus.post(new ActionCodeData(12, name));
                    break;
                default:
                    if (galsarenState == 2) {
                        BaseDriverActivity.currentHWStatus = false;
                        bus.post(new PulsarState(false));
                    } else if (galsarenState == 1) {
                        bus.post(new ActionCodeData(13, name));
                    }
                    break;
            }
            galsarenState = state;
        }
    };
    //endregion
}

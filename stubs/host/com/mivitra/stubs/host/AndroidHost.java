/*
 * The host's part of Android under Robolectric (the app's host here): Robolectric runs one component at a
 * time, so this class does what the system would do with the intents the app sends: it launches the
 * manifest's LAUNCHER activity, starts each activity and service the app starts, creates a bound service
 * and hands its binder to the binder, finishes what the app finishes, and runs the main looper meanwhile.
 */
package com.mivitra.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

public class AndroidHost {

    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private final Map<String, java.util.function.IntSupplier> systemScreens = new HashMap<>();

    /** A device with its location permission granted and its location providers on. */
    public AndroidHost() {
        shadowApp.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                java.util.Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        network(true);
    }

    /** Mobile data goes on (with the signal above) or off; Android keeps the connectivity broadcast sticky. */
    public void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Services that the app binds with BIND_AUTO_CREATE: created now, their binder handed to each bind. */
    @SafeVarargs
    public final AndroidHost bindable(Class<? extends Service>... classes) {
        for (Class<? extends Service> type : classes) {
            ServiceController<? extends Service> controller = service(type);
            shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    controller.get().onBind(new Intent(app, type)));
        }
        return this;
    }

    public Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, info.activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> front = front();
        if (front != null) {
            front.pause().stop();
        }
        clearTop(intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP (standard launch mode): an instance of the target in the stack finishes with
     * every activity above it; the new one takes their place.
     */
    private void clearTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return;
        }
        boolean found = false;
        for (ActivityController<? extends Activity> controller : activities) {
            found |= controller.get().getClass().getName().equals(intent.getComponent().getClassName());
            if (found) {
                controller.get().finish();
            }
        }
    }

    /** What a finished activity that was started for a result hands back to the one below it. */
    private void deliverResult(Activity finished, ActivityController<? extends Activity> below) {
        try {
            shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // Started without a request code: there is no result to hand back.
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type.getName(), controller);
            reportRunningServices();
        }
        return controller;
    }

    /** What ActivityManager.getRunningServices tells the app: the services created here and not destroyed. */
    private void reportRunningServices() {
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Runs the main looper for about {@code millis}, carrying out what the app asks of the system meanwhile. */
    @SuppressWarnings("unchecked")
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                if (intent.getComponent() == null) {
                    System.out.println("HOST: no service answers " + intent);
                    continue;
                }
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                service(type).withIntent(intent).startCommand(0, ++startId);
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                    reportRunningServices();
                }
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    start(intent);
                } else if (systemScreens.containsKey(intent.getAction()) && front() != null) {
                    shadowOf(frontActivity()).receiveResult(intent, systemScreens.get(intent.getAction()).getAsInt(), null);
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    boolean wasFront = controller == front();
                    activities.remove(controller);
                    controller.pause().stop().destroy();
                    if (wasFront && front() != null) {
                        deliverResult(controller.get(), front());
                        front().restart().resume();
                    }
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The system's own screens by intent action (such as Bluetooth's enable prompt): what each does, and its result. */
    public AndroidHost systemScreen(String action, java.util.function.IntSupplier answer) {
        systemScreens.put(action, answer);
        return this;
    }

    /** Runs the main looper as {@link #run} does until {@code done} holds, for {@code maxMillis} at most. */
    public boolean runUntil(java.util.function.BooleanSupplier done, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(50);
        }
        return true;
    }

    public ActivityController<? extends Activity> front() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity frontActivity() {
        ActivityController<? extends Activity> front = front();
        return front == null ? null : front.get();
    }

    /** The texts a person sees: the front activity's shown views, then the latest dialog if it shows. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        Activity activity = frontActivity();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

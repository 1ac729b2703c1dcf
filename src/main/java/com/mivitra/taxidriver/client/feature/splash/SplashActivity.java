/*
 * Runs the launch screen that decides where the driver goes next. onCreate may ask to exempt the
 * app from battery optimizations and drops a duplicate launcher start; onResume, once fine
 * location is granted, runs a location-settings check whose callback or activity result starts a
 * delayed timer. When the timer fires, a stored fleet id is verified with the server and the
 * outcome opens sign-in, starts QUPService or ends the app; with no fleet id the service starts
 * directly. Responses arriving in onSocketResponse route by return code to the main,
 * car-selection, update, sign-in or fleet-code screens, and onPause cancels the timer and the
 * fleet request.
 */
package com.mivitra.taxidriver.client.feature.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.AppLogger;
import unnamed.AuthResponse;
import unnamed.BaseDriverActivity;
import unnamed.CurrencyNumberUtils;
import unnamed.DeviceDb;
import unnamed.DialogHelper;
import unnamed.DriverSettings;
import io.reactivex.disposables.Disposable;
import unnamed.LocalDataStore;
import unnamed.LocationUtils;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SchedulerTransformer;
import unnamed.SocketRequest;
import unnamed.UserInfo;
import unnamed.AppApi;
import io.reactivex.Observable;

public class SplashActivity extends BaseDriverActivity {

    /**
     * Only one pending delay is kept; scheduleCheck disposes the previous one before storing a new
     * one.
     */
    private Disposable timerSubscription;
    private Disposable fleetCheckSubscription;

    @Override
    public int getLayoutResId() {
        return R.layout.splash_activity;
    }

    @SuppressLint("BatteryLife")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The exemption request and isIgnoringBatteryOptimizations exist from API 23; the intent
        // is sent only when the app is not yet exempt, and any failure to open the settings screen
        // is swallowed so launch continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            String packageName = getPackageName();
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName))
            {
                try
                {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
                catch (Throwable e) {}
            }
        }

        // When the task already has activities below this one and this start came from a launcher
        // MAIN intent, this copy finishes so the existing task stays in front.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }

    //region Splash Delay Timer
    private void scheduleCheck(long delayMs) {
        // Disposing first means a retry or a repeated onResume never leaves two timers that would
        // each run checkSavedFleet.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
        // The timer emits once after delayMs on RxJava's default computation scheduler, so
        // checkSavedFleet runs off the main thread; errors are only printed.
        timerSubscription = Observable.timer(delayMs, TimeUnit.MILLISECONDS)
                .subscribe(this::onDelayElapsed, Throwable::printStackTrace);
    }

    private void onDelayElapsed(Long ignored) {
        checkSavedFleet();
    }
    //endregion

    //region Fleet Code Check
    private void checkSavedFleet() {
        // An empty or missing fleet id skips the server check and starts QUPService with
        // startByUser set to true.
        if (!TextUtils.isEmpty(DeviceDb.getInstance(this).getFleetId())) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("fleetId", DeviceDb.getInstance(this).getFleetId());

            AppApi api = QUpRestAdapter.createApi(this, AppApi.class);
            // The subscription is stored so onPause can cancel the request before its result
            // arrives.
            fleetCheckSubscription = api.checkFleetCode(params)
                    .compose(SchedulerTransformer.apply())
                    .subscribe(this::onFleetCodeResult, this::onFleetCodeError);
        } else {
            Intent intent = new Intent(SplashActivity.this, QUPService.class);
            intent.putExtra("startByUser", true);
            startService(intent);
        }
    }

    private void onFleetCodeResult(DriverSettings settings) {
        // Anything other than a non-null result with return code 200 counts as an invalid fleet
        // code, and exitApp is passed as the dialog's callback.
        if (settings != null && settings.getReturnCode() == 200) {
            // The logger is initialised from the fleet's log level before the settings are stored.
            AppLogger.init(settings.getLogLevel(), false);
            UserInfo user = LocalDataStore.getInstance(this).getUserInfo();
            boolean storedPasswordRequire = DeviceDb.getInstance(this).isPasswordRequire();
            // The password, SMS-verify and registration-type settings from the server overwrite
            // the stored ones on each successful check; sendRegisterRequest later reads the stored
            // regBy.
            DeviceDb.getInstance(this).addPasswordSetting(settings.isPassword());
            DeviceDb.getInstance(this).addSMSVerify(settings.isSmsVerifyDriver());
            DeviceDb.getInstance(this).addRegBy(settings.getRegBy());
            // Sign-in is needed when no user is stored or the password requirement has changed.
            // The stored requirement is read before addPasswordSetting runs, so the comparison
            // uses the value saved earlier.
            if (user == null || storedPasswordRequire != settings.isPassword()) {
                Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
                intent.putExtra("password", settings.isPassword());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // A stored user whose password rule is unchanged skips sign-in, and this activity
                // stays open instead of finishing.
                Intent intent = new Intent(SplashActivity.this, QUPService.class);
                intent.putExtra("startByUser", true);
                startService(intent);
            }
        } else {
            DialogHelper.showMessage(SplashActivity.this, R.string.error_input_fleet_code_invalid,
                    this::exitApp);
        }
    }

    /**
     * Finishes, stops QUPService and then ends the whole process with System.exit(0), so nothing
     * after this call runs.
     */
    private void exitApp() {
        finish();
        Intent intent = new Intent(SplashActivity.this, QUPService.class);
        stopService(intent);
        System.runFinalization();
        System.exit(0);
    }

    private void onFleetCodeError(Throwable error) {
        // Cancel finishes the screen; try again schedules another check 500 ms later through the
        // same timer path as the first attempt.
        DialogHelper.showMessageConfirm(SplashActivity.this, R.string.error_connection,
                R.string.cancel, R.string.try_again,
                this::finish,
                this::scheduleRetry);
    }

    private void scheduleRetry() {
        scheduleCheck(500);
    }
    //endregion

    //region LifeCycle
    @Override
    public void onResume() {
        super.onResume();
        // Without fine location permission nothing is scheduled from onResume; request code 1170
        // ties the settings check to onActivityResult below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationUtils.checkLocationSettings(this, 1170,
                    () -> {
                        scheduleInitialCheck();
                    });
        }
    }

    private void scheduleInitialCheck() {
        scheduleCheck(500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1170, a cancelled result ends the process the same way exitApp does; any
        // other result schedules the check after 300 ms instead of 500.
        if (requestCode == 1170) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
                Intent intent = new Intent(this, QUPService.class);
                stopService(intent);
                System.runFinalization();
                System.exit(0);
            } else {
                scheduleCheck(300);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending timer and any in-flight fleet request are both cancelled so their callbacks
        // do not run while paused; onResume can schedule a fresh check.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
        if (fleetCheckSubscription != null && !fleetCheckSubscription.isDisposed()) {
            fleetCheckSubscription.dispose();
        }
    }
    //endregion

    private void disconnectSocket() {
        // Sent through callSocket with no callback attached.
        callSocket(new SocketRequest("disconnect", 7, null));
    }

    @Override
    public void onSocketResponse(String event, RequestResult result) {
        // Failed results are ignored; on success the model is cast to AuthResponse and its return
        // code picks the next step.
        if (result.isSuccess()) {
            AuthResponse auth = (AuthResponse) result.getModel();
            switch (auth.getReturnCode()) {
                case 1:
                    // The update screen is shown only when the server's revision is newer than
                    // "4.6.2801" and no update reminder was given yet.
                    if (CurrencyNumberUtils.isOlderVersion(auth.getCurrentRev(), "4.6.2801") && !DeviceDb.getInstance(SplashActivity.this).isUpdateAppReminded()) {
                        Intent intent = new Intent(SplashActivity.this, UpdateActivity.class);
                        intent.putExtra("from", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        if (TextUtils.isEmpty(LocalDataStore.getInstance(SplashActivity.this).getPlateNumber())) {
                            // An empty stored plate number sends the driver to car selection
                            // first; otherwise the main screen opens with ActionEvent(1).
                            startActivityClearTop(SelectCarActivity.class);
                        } else {
                            startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
                        }
                    }
                    // Case 1 finishes the splash screen after whichever screen was started.
                    finish();
                    break;
                case 6:
                    disconnectSocket();
                    // Cases 6, 10 and 0 disconnect and show a message whose callback finishes the
                    // activity, while case 8 only disconnects and leaves the screen open.
                    DialogHelper.showMessage(SplashActivity.this, R.string.server_maintenance, SplashActivity.this::finish);
                    break;
                case 7:
                    disconnectSocket();
                    startActivityClearTop(UpdateActivity.class);
                    finish();
                    break;
                case 8:
                    disconnectSocket();
                    break;
                case 10:
                    disconnectSocket();
                    DialogHelper.showMessage(SplashActivity.this, auth.getMsg(), SplashActivity.this::finish);
                    break;
                case 11:
                    disconnectSocket();
                    // Marks the password as required in DeviceDb before opening sign-in with the
                    // password extra set to true.
                    DeviceDb.getInstance(SplashActivity.this).addPasswordSetting(true);
                    Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
                    intent.putExtra("password", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case -1:
                    // The retry dialog is shown through runOnUiThread, so this case does not
                    // depend on the thread the response arrives on.
                    runOnUiThread(this::showRegisterRetryDialog);
                    break;
                case 0:
                    disconnectSocket();
                    DialogHelper.showMessage(SplashActivity.this, R.string.server_unavailable, SplashActivity.this::finish);
                    break;
                case 14:
                    UserInfo userInfo = auth.getUserInfo();
                    // Stores the dispatch, map and report values from the returned user, then
                    // sends the register request again; userInfo is dereferenced here, so it must
                    // be non-null for this code.
                    DeviceDb.getInstance(SplashActivity.this).addTestingInfo(userInfo.getDispatch(), userInfo.getMap(), userInfo.getReport());
                    sendRegisterRequest();
                    break;
                default:
                    disconnectSocket();
                    // Any other code clears the stored user info, then restarts at fleet-code
                    // entry when no fleet id is saved, or at sign-in when one is.
                    QUPService.clearAllUserInfo(SplashActivity.this);
                    if (TextUtils.isEmpty(DeviceDb.getInstance(SplashActivity.this).getFleetId())) {
                        startActivityClearTop(FleetCodeActivity.class);
                    } else {
                        startActivityClearTop(SignInActivity.class);
                    }
                    finish();
                    break;
            }
        }
    }

    private void sendRegisterRequest() {
        // A regBy of 1 selects the username-based action and authorisation JSON, and any other
        // value uses register; the choice is written to the static QUPService.ACTION_REGISTER,
        // which makes it state shared beyond this activity.
        boolean isAccountBased = DeviceDb.getInstance(this).getRegBy() == 1;
        QUPService.ACTION_REGISTER = isAccountBased ? "registerUsername" : "register";
        JSONObject jsonData = RequestJsonBuilder.getJSONAuthorise(LocalDataStore.getInstance(this).getUserInfo(), isAccountBased, this);
        SocketRequest request = new SocketRequest(jsonData, QUPService.ACTION_REGISTER, this);
        request.setMode(4);
        callSocket(request);
    }

    private void showRegisterRetryDialog() {
        // Cancel disconnects and finishes; try again resends the register request.
        DialogHelper.showMessageConfirm(SplashActivity.this, R.string.error_connection,
                R.string.cancel, R.string.try_again,
                this::disconnectAndFinish,
                this::sendRegisterRequest);
    }

    private void disconnectAndFinish() {
        disconnectSocket();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly without calling super.
        finish();
    }
}

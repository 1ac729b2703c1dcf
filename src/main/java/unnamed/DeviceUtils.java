/*
 * Static Android helpers that share no state. getDeviceId and getCountry read telephony data only
 * when READ_PHONE_STATE is granted, and otherwise fall back step by step to other sources.
 * isDeviceLocked picks the power check by SDK level, and isMyServiceRunning scans the running
 * services for one of this app's classes. fromConsumer adapts an RxJava Consumer into a Kotlin
 * function whose exceptions are printed and swallowed.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DeviceUtils {

    /**
     * Tries the telephony identifier first, then Build.SERIAL, and returns a fixed error text when
     * both are empty. The result is never null, so callers cannot take every non-empty value as a
     * real identifier.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String deviceId = getTelephonyDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = Build.SERIAL;
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return "Error getting deviceId";
    }

    /**
     * Presence is detected only through NameNotFoundException from getPackageInfo; the returned
     * package info is discarded.
     */
    public static boolean isWazeInstalled(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        boolean deviceHasApp;
        try {
            packageManager.getPackageInfo("com.waze", PackageManager.GET_ACTIVITIES);
            deviceHasApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            deviceHasApp = false;
        }
        return deviceHasApp;
    }

    /**
     * Returns null without READ_PHONE_STATE, which getDeviceId treats like an empty id.
     */
    @SuppressLint("HardwareIds")
    private static String getTelephonyDeviceId(Context context) {
        String deviceId = null;
        if (PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Sources are tried in order: the SIM line number parsed to a region, then the network country
     * ISO, then the default locale's country. The result is upper-cased with Locale.US so it does
     * not depend on the device language. It may be an empty string when the locale has no country.
     */
    @SuppressLint("HardwareIds")
    public static String getCountry(Context context) {
        String regionCode = null;

        TelephonyManager telephonyManager = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (telephonyManager != null) {
            String phoneNumber = telephonyManager.getLine1Number();
            // Empty numbers and numbers made only of zeros, such as "0000", are not parsed.
            if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches("^0*$")) {
                regionCode = getRegionForNumber(phoneNumber);
            }
        }

        if (regionCode == null) {
            if (telephonyManager != null) {
                // An empty ISO string is treated like null, so the fallback to the locale also runs
                // when the network country is empty.
                regionCode = telephonyManager.getNetworkCountryIso();
            }
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = Locale.getDefault().getCountry();
            }
        }

        if (regionCode != null) {
            return regionCode.toUpperCase(Locale.US);
        }
        return null;
    }

    /**
     * Parsing with a null default region succeeds only for numbers in international form with a
     * leading plus; any other number throws NumberParseException, which gives null.
     */
    @Nullable
    private static String getRegionForNumber(String phoneNumber) {
        if (phoneNumber == null) return null;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        PhoneNumber phone;
        try {
            phone = phoneNumberUtil.parse(phoneNumber, null);
        } catch (NumberParseException e) {
            return null;
        }
        String regionCode = phoneNumberUtil.getRegionCodeForNumber(phone);
        if (regionCode == null) return null;
        return regionCode;
    }

    /**
     * Returns whether the device is interactive (screen on).
     * Uses the API 20 check when available.
     * @param context
     * @return true if the screen is on, otherwise false
     */
    public static boolean isDeviceLocked(Context context) {
        boolean isLocked;

        // SDK 20 is KITKAT_WATCH, the level named on isDeviceLockedAPI20; older releases use
        // isScreenOn instead of isInteractive.
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            isLocked = DeviceUtils.isDeviceLockedAPI20(context);
        }
        else {
            isLocked = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
        return isLocked;
    }
    /**
     * Callers must first check that SDK_INT is at least 20, as isDeviceLocked does, because
     * isInteractive does not exist on older releases.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isDeviceLockedAPI20(Context context) {
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * A match needs both the class name and this app's package, so a service with the same class
     * name in another app is not counted.
     */
    public static boolean isMyServiceRunning(@NonNull Context context, @NonNull Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (context.getPackageName().equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any exception from the consumer is printed and swallowed, and Unit.INSTANCE is always
     * returned so the Kotlin caller gets a value.
     */
    private static Unit acceptSafely(Consumer consumer, Object o) {
        try {
            consumer.accept(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }

    /**
     * Each item passed to the returned function goes through acceptSafely, so the consumer's
     * exceptions do not reach the Kotlin caller.
     */
    public static <T> Function1<T, Unit> fromConsumer(Consumer<T> consumer) {
        return item-> acceptSafely(consumer, item);
    }
}

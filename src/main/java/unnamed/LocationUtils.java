/*
 * Groups static location helpers and nested dialog fragments. checkLocationSettings first checks
 * Play services, showing a blocking error dialog when the user can fix the problem. Otherwise it
 * asks the settings client whether a high-accuracy request can be served, calling the callback on
 * success or starting the system resolution on a resolvable failure. requestPermission shows a
 * rationale or requests directly, and the isPermissionGranted variants read the result arrays. Two
 * dialogs end the app by stopping QUPService and exiting the process. isBetterLocation ranks a new
 * fix by age, accuracy, distance and provider.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.yepdrive.driver.R;

public abstract class LocationUtils {
    /**
     * Run when the caller may go on with location work.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * The same requestCode is used for the Play services error dialog and for the settings
     * resolution, so the activity's onActivityResult receives it in either case. The activity must
     * be a FragmentActivity when a resolvable Play services error occurs, because of the cast
     * below.
     */
    public static void checkLocationSettings(Activity activity, int requestCode, final SuccessCallback callback) {
        int resultCode;
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        resultCode = googleApi.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApi.isUserResolvableError(resultCode)) {
                DialogFragment dialogFragment = ErrorDialogFragment.newInstance(requestCode, resultCode);
                dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "errorDialog");
            } else {
                // When Play services reports an error the user cannot fix, success is still
                // reported and the settings check is skipped.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } else {
            // This request is built only for the settings check: a 500 ms fastest interval, a 700
            // ms normal interval, a 3 m smallest displacement and high accuracy.
            LocationRequest request = LocationRequest.create().setFastestInterval(500).setInterval(700)
                    .setSmallestDisplacement(3).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
            // The complete listener runs on both success and failure but acts only on success. On
            // failure the failure listener also runs and handles the resolution.
            LocationServices.getSettingsClient(activity)
                    .checkLocationSettings(builder.build())
                    .addOnCompleteListener((Task<LocationSettingsResponse> t) -> onLocationSettingsResult(callback, t))
                    .addOnFailureListener((Exception e) -> resolveException(activity, requestCode, e));
        }
    }

    private static void onLocationSettingsResult(SuccessCallback callback, Task<LocationSettingsResponse> task) {
        if (task.isSuccessful()) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Only a ResolvableApiException starts the system dialog, whose result arrives in
     * onActivityResult with requestCode. Other failures are ignored, and the callback is not run.
     */
    private static void resolveException(Activity activity, int requestCode, Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                ResolvableApiException resolvable = (ResolvableApiException) e;
                resolvable.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Any result other than SUCCESS gives false, including a resolvable one such as an outdated
     * version.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Keeps its codes in the arguments bundle and has a public no-argument constructor, so the
     * framework can re-create it after a configuration change.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() {
            super();
        }

        public static ErrorDialogFragment newInstance(int requestCode, int resultCode) {
            Bundle args = new Bundle();
            args.putInt("requestCode", requestCode);
            args.putInt("errorCode", resultCode);
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setCancelable(false);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            assert args != null;
            int requestCode = args.getInt("requestCode");
            int resultCode = args.getInt("errorCode");
            // The dialog's fix flow reports back to the host activity with requestCode. Both the
            // fragment and the dialog are non-cancelable, so the user must act on it.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), resultCode, requestCode);
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    public static class PermissionRationaleDialogFragment extends DialogFragment {
        /**
         * Read from the arguments when the dialog is built. Both buttons clear it before the
         * dialog closes, so onDismiss finishes the activity only when the dialog is dismissed some
         * other way.
         */
        private boolean finishOnDismiss = false;

        public static PermissionRationaleDialogFragment newInstance(int requestCode, boolean finish) {
            Bundle arguments = new Bundle();
            arguments.putInt("requestCode", requestCode);
            arguments.putBoolean("finish", finish);
            PermissionRationaleDialogFragment dialog = new PermissionRationaleDialogFragment();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            assert args != null;
            final int requestCode = args.getInt("requestCode");
            finishOnDismiss = args.getBoolean("finish");
            FragmentActivity activity = getActivity();
            assert activity != null;
            return new AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> onPositiveClick(requestCode, dialog, which))
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> onNegativeClick(dialog, which))
                    .create();
        }

        /**
         * Always requests ACCESS_FINE_LOCATION, whatever permission string requestPermission was
         * given.
         */
        private void onPositiveClick(int requestCode, DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            finishOnDismiss = false;
        }

        /**
         * Finishes the activity, stops QUPService and then ends the whole process with exit code
         * 0; nothing after System.exit runs.
         */
        private void onNegativeClick(DialogInterface dialog, int which) {
            finishOnDismiss = false;
            getActivity().finish();
            Intent stopIntent = new Intent(getActivity(), QUPService.class);
            getActivity().stopService(stopIntent);
            System.runFinalization();
            System.exit(0);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            FragmentActivity activity = getActivity();
            if (finishOnDismiss && activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The rationale dialog appears only when the platform asks for one, which it does after an
     * earlier denial that was not permanent. The finish flag matters only on that path.
     */
    public static void requestPermission(FragmentActivity activity, int requestCode, String permission, boolean finish) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            PermissionRationaleDialogFragment fragment = PermissionRationaleDialogFragment.newInstance(requestCode, finish);
            fragment.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class MockLocationDialogFragment extends DialogFragment {
        private boolean finishOnDismiss = false;

        public static MockLocationDialogFragment newInstance(boolean finish) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("finish", finish);
            MockLocationDialogFragment dialog = new MockLocationDialogFragment();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            assert args != null;
            finishOnDismiss = args.getBoolean("finish");
            FragmentActivity activity = getActivity();
            assert activity != null;
            return new AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
                    .setCancelable(false)
                    .setMessage(R.string.error_mock_location)
                    .setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> onPositiveClick(dialog, which))
                    .create();
        }

        private void onPositiveClick(DialogInterface dialog, int which) {
            finishOnDismiss = false;
            getActivity().finish();
            Intent stopIntent = new Intent(getActivity(), QUPService.class);
            getActivity().stopService(stopIntent);
            System.runFinalization();
            System.exit(0);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            FragmentActivity activity = getActivity();
            if (finishOnDismiss && activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The first entry equal to permission decides the result. A permission absent from the array,
     * or an empty array from a cancelled request, gives false. grantResults must be at least as
     * long as permissions.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    // Counts granted permissions matched position by position against the requested ones
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String[] perms) {
        // Example: perms {A, B}, permissions {A, B} and results {granted, denied} give a count of
        // 1, not 2, so the result is false. perms must be at least as long as permissions and in
        // the same order, and an empty permissions array gives true only when perms is empty too.
        int permittedCount = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (perms[i].equals(permissions[i])) {
                permittedCount += grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            }
        }
        return permittedCount == perms.length;
    }

    // Determines whether one Location reading is better than the current Location fix
    // location  The new Location that you want to evaluate
    // currentBestLocation  The current Location fix, to which you want to compare the new one
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Thresholds are 5000 ms, so a fix more than 5 seconds newer or older counts as
        // significantly so. location must not be null.
        boolean isSignificantlyNewer = timeDelta > 5000;
        boolean isSignificantlyOlder = timeDelta < -5000;
        boolean isNewer = timeDelta > 0;
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 30;
        // Check whether the new location fix is far enough from the current one
        float distance = currentBestLocation.distanceTo((location));
        boolean isSignificantlyDifferent = distance > 3;
        // Determine location quality using a combination of timeliness and accuracy
        if (isSignificantlyNewer && !isSignificantlyLessAccurate && isSignificantlyDifferent) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // Example: a fix 2 s newer with accuracy 20 against 10 is less accurate, so it wins only
        // through the last clause, when both come from the same provider. A fix 6 s newer, 20
        // against 10 and 4 m away has already returned true above.
        boolean isFromSameProvider = equalsNullSafe(location.getProvider(), currentBestLocation.getProvider());
        // Determine location quality using a combination of timeliness, accuracy and provider
        return isMoreAccurate ||
                isNewer && !isLessAccurate ||
                isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Two null providers count as equal.
     */
    private static boolean equalsNullSafe(String string1, String string2) {
        return string1 == null ? string2 == null : string1.equals(string2);
    }
}

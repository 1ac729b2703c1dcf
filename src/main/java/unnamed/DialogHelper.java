package unnamed;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.yepdrive.driver.R;

/**
 * Utility class for Dialog
 */
public class DialogHelper {
    /**
     * Only one dialog is tracked at a time. Showing a new one closes the previous one.
     */
    private static AlertDialog dialog;

    /**
     * Show error dialog with only button "OK"
     *
     * @param activity activity
     * @param iError   res id of error message
     * @param callback callback click button
     */
    public static void showMessage(Activity activity, int iError, Callback callback) {
        AlertDialog.Builder builder = getBuilder(activity, iError);
        // The dialog is cancelled before the callback runs, so the callback may open another
        // dialog safely.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.cancel();
            callback.onClick();
        });
        showBuilderDialog(activity, builder);
    }

    /**
     * Show dialog with a custom view and one button
     *
     * @param activity        activity
     * @param mess            the string view of messages
     * @param string_id_zelle the text of the button
     */
    public static void showMessage(Activity activity, View mess, String string_id_zelle) {
        AlertDialog.Builder builder = getBuilder(activity)
                .setCancelable(false)
                .setView(mess)
                .setPositiveButton(string_id_zelle, (dialog, which) -> dialog.cancel());
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with only button "OK"
     *
     * @param activity activity
     * @param iErr     String of error message
     * @param callback callback click button
     */
    public static void showMessage(Activity activity, String iErr, Callback callback) {
        AlertDialog.Builder builder = getBuilder(activity, iErr);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.cancel();
            callback.onClick();
        });
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with only button "OK"
     *
     * @param activity activity
     * @param iError   res id of error message
     */
    public static void showMessage(Activity activity, int iError) {
        try {
            AlertDialog.Builder builder = getBuilder(activity, iError);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
            showBuilderDialog(activity, builder);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Show error dialog with only button "OK"
     *
     * @param activity activity
     * @param iErr     String of error message
     */
    public static void showMessage(Activity activity, String iErr) {
        AlertDialog.Builder builder = getBuilder(activity, iErr);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with two button "YES" and "NO"
     *
     * @param activity activity
     * @param iError   res id of error message
     * @param callback callback when click YES
     */
    public static void showMessageConfirm(Activity activity, int iError, Callback callback) {
        AlertDialog.Builder builder = getBuilder(activity, iError);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.cancel();
            callback.onClick();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with two button "YES" and "NO"
     *
     * @param activity activity
     * @param mess     view of error message
     * @param callback callback when click YES
     */
    public static void showMessageConfirm(Activity activity, View mess, final Callback callback) {
        AlertDialog.Builder builder = getBuilder(activity)
                .setCancelable(false)
                .setView(mess)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.cancel();
                    callback.onClick();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
        showBuilderDialog(activity, builder);
    }

    public static void showMessageConfirm(Activity activity, int iError, Callback callbackYes, Callback callbackNo) {
        AlertDialog.Builder builder = getBuilder(activity, iError);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.cancel();
            callbackYes.onClick();
        });
        // Unlike the other variants, the callback runs before cancel.
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            callbackNo.onClick();
            dialog.cancel();
        });
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with two custom button
     *
     * @param activity             activity
     * @param iError               resource id of error message
     * @param idString_Negative_Mess The res id of negative button
     * @param idString_Positive_Mess The res id of positive button
     * @param callback             callback when click positive
     */
    public static void showMessageConfirm(Activity activity, int iError, int idString_Negative_Mess, int idString_Positive_Mess, Callback callback) {
        AlertDialog.Builder builder = getBuilder(activity, iError);
        builder.setPositiveButton(idString_Positive_Mess, (dialog, which) -> {
            dialog.cancel();
            callback.onClick();
        });
        builder.setNegativeButton(idString_Negative_Mess, (dialog, which) -> dialog.cancel());
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with two custom button
     *
     * @param activity             activity
     * @param iError               String of error message
     * @param string_id_loc_remove The res id of negative button
     * @param string_id_saved_loc  The res id of positive button
     * @param callback             callback when click positive
     */
    public static void showMessageConfirm(Activity activity, String iError, int string_id_loc_remove, int string_id_saved_loc, Callback callback) {
        AlertDialog.Builder builder = getBuilder(activity, iError);
        builder.setPositiveButton(string_id_saved_loc, (dialog, which) -> {
            dialog.cancel();
            callback.onClick();
        });
        builder.setNegativeButton(string_id_loc_remove, (dialog, which) -> dialog.cancel());
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with two custom button
     * @param message_title        Dialog message
     * @param idString_Negative_Mess The res id of negative button
     * @param idString_Positive_Mess The res id of positive button
     * @param callback             callback when click positive
     */
    public static void showMessageTitleConfirm(Activity activity, String message_title,
                                               int idString_Negative_Mess, int idString_Positive_Mess, Callback callback) {
        AlertDialog.Builder builder = getBuilder(activity, message_title);
        builder.setPositiveButton(idString_Positive_Mess, (dialog, which) -> {
            dialog.cancel();
            callback.onClick();
        });
        builder.setNegativeButton(idString_Negative_Mess, (dialog, which) -> dialog.cancel());
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with two custom button
     *
     * @param activity             activity
     * @param iError               res id of error message
     * @param idString_Negative_Mess the res id of negative button
     * @param idString_Positive_Mess the res id of positive button
     * @param negative_callback    callback when click negative
     * @param positive_callback    callback when click positive
     */
    public static void showMessageConfirm(Activity activity, int iError, int idString_Negative_Mess
            , int idString_Positive_Mess, final Callback negative_callback, final Callback positive_callback) {
        AlertDialog.Builder builder = getBuilder(activity, iError);
        builder.setPositiveButton(idString_Positive_Mess, (dialog, which) -> {
            dialog.cancel();
            positive_callback.onClick();
        });
        builder.setNegativeButton(idString_Negative_Mess, (dialog, which) -> {
            dialog.cancel();
            negative_callback.onClick();
        });
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with two custom button
     *
     * @param activity             activity
     * @param iError               String of error message
     * @param string_id_loc_remove the res id of negative button
     * @param string_id_saved_loc  the res id of positive button
     * @param negative_callback    callback when click negative
     * @param positive_callback    callback when click positive
     */
    public static void showMessageConfirm(Activity activity, String iError, int string_id_loc_remove, int string_id_saved_loc, final Callback negative_callback, final Callback positive_callback) {
        AlertDialog.Builder builder = getBuilder(activity, iError);
        builder.setPositiveButton(string_id_saved_loc, (dialog, which) -> {
            dialog.cancel();
            positive_callback.onClick();
        });
        builder.setNegativeButton(string_id_loc_remove, (dialog, which) -> {
            dialog.cancel();
            negative_callback.onClick();
        });
        showBuilderDialog(activity, builder);
    }

    /**
     * Show error dialog with two custom button
     *
     * @param activity             activity
     * @param iError               view of error message
     * @param string_id_loc_remove the res id of negative button
     * @param string_id_saved_loc  the res id of positive button
     * @param callback             callback when click positive
     */
    public static void showMessageConfirm(Activity activity, View iError,
                                          int string_id_loc_remove, int string_id_saved_loc, Callback callback) {
        AlertDialog.Builder builder = getBuilder(activity)
                .setView(iError)
                .setPositiveButton(string_id_saved_loc, (dialog, which) -> {
                    dialog.cancel();
                    callback.onClick();
                })
                .setNegativeButton(string_id_loc_remove, (dialog, which) -> dialog.cancel());
        showBuilderDialog(activity, builder);
    }

    /**
     * Show process bar
     *
     * @param activity activity
     */
    public static void showProgress(Activity activity) {
        // Errors while inflating or showing are swallowed, so nothing is shown and no exception
        // reaches the caller.
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View progressLayout = inflater.inflate(R.layout.progress_bar, null, false);
            AlertDialog.Builder builder = getBuilder(activity)
                    .setView(progressLayout);
            showBuilderDialog(activity, builder);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Show process bar
     *
     * @param activity activity
     * @param iError   res id of process message
     */
    public static void showProgress(Activity activity, int iError) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View progressLayout = inflater.inflate(R.layout.progress_bar, null, false);
        TextView tvMessage = (TextView) progressLayout.findViewById(R.id.tvMess);
        tvMessage.setText(iError);
        AlertDialog.Builder builder = getBuilder(activity)
                .setView(progressLayout);
        showBuilderDialog(activity, builder);
    }

    /**
     * Show dialog
     *
     * @param activity activity
     * @param dialog   Builder of dialog
     */
    private static void showBuilderDialog(Activity activity, AlertDialog.Builder dialog) {
        // Showing on a finishing activity would fail, so the request is dropped.
        if (activity == null || activity.isFinishing()){
            return;
        }
        try {
            // Closes the tracked dialog first, so only the newest one stays open.
            closeMessage();
            DialogHelper.dialog = dialog.create();
            DialogHelper.dialog.setOnDismissListener(d -> {
                if (DialogHelper.dialog == d) {
                    DialogHelper.dialog = null;
                }
            });
            DialogHelper.dialog.show();
        }catch (Exception e){
            // ignore
        }
    }

    /**
     * Close dialog
     */
    public static void closeMessage() {
        // Clears the reference only when the dialog was showing. A dismissed dialog clears the
        // reference itself through its dismiss listener.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        }catch (IllegalArgumentException e){
            // ignore
        }
    }

    /**
     * check dialog is showing or not
     *
     * @return true if dialog is showing
     */
    public static boolean isShowing(){
        return dialog != null && dialog.isShowing();
    }

    /**
     * show Toast message
     *
     * @param activity activity
     * @param idString string res of Toast message
     * @param isLong   set Toast duration long or short
     */
    public static void showToast(Activity activity, int idString, boolean isLong) {
        if (activity == null || activity.isFinishing()){
            return;
        }
        try {
            // The toast uses a custom layout. setText needs that layout to supply the standard
            // message view, or it throws, and the catch drops the toast.
            Toast last_toast = new Toast(activity);
            View rootView = activity.getLayoutInflater().inflate(R.layout.transient_notification, null, false);


            last_toast.setView(rootView);
            last_toast.setGravity(Gravity.CENTER, 0, 0);
            last_toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            last_toast.setText(idString);
            last_toast.show();
            // A toast also dismisses any open tracked dialog.
            closeMessage();
        }catch (Exception e){
            // ignore
        }
    }

    /**
     * show Toast message
     *
     * @param activity      activity
     * @param idStringError String message of Toast message
     * @param isLong        set Toast duration long or short
     */
    public static void showToast(Activity activity, String idStringError, boolean isLong) {
        if (activity == null || activity.isFinishing()){
            return;
        }
        try {
            Toast last_toast = new Toast(activity);
            View rootView = activity.getLayoutInflater().inflate(R.layout.transient_notification, null, false);

            last_toast.setView(rootView);
            last_toast.setGravity(Gravity.CENTER, 0, 0);
            last_toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            last_toast.setText(idStringError);
            last_toast.show();
            closeMessage();
        }catch (Exception e){
            // ignore
        }
    }

    /**
     * Get builder with message
     *
     * @param activity activity
     * @param mess     String message of dialog
     * @return builder of dialog
     */
    public static AlertDialog.Builder getBuilder(Activity activity, String mess) {
        AlertDialog.Builder builder = getBuilder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_custom, null);
        final TextView dialog_ok = (TextView) dialog.findViewById(R.id.tv_content_mess);
        dialog_ok.setText(mess);
        builder.setView(dialog);

        return builder;
    }

    /**
     * Get builder with message
     *
     * @param activity activity
     * @param iError   res id of dialog message
     * @return builder of dialog
     */
    public static AlertDialog.Builder getBuilder(Activity activity, int iError) {
        AlertDialog.Builder builder = getBuilder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();

        View dialog = inflater.inflate(R.layout.dialog_custom, null);
        final TextView dialog_ok = (TextView) dialog.findViewById(R.id.tv_content_mess);
        dialog_ok.setText(iError);
        builder.setView(dialog);

        return builder;
    }

    /**
     * Get builder
     *
     * @param activity activity
     * @return builder of dialog
     */
    public static AlertDialog.Builder getBuilder(Activity activity){
        // All dialogs are non-cancelable, so the user must use a button to close them.
        return new AlertDialog.Builder(activity,R.style.AppCompat_AlertDialog)
                .setCancelable(false);
    }

    public interface Callback {
        void onClick();
    }

}

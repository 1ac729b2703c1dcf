/*
 * Builds the dialog that shows the trip's QR payment code. The constructor inflates the dialog
 * layout, binds its views, injects dependencies through the host activity, and fills the name and
 * image from the fragment's current receipt. The dialog is not cancelable, so it closes only
 * through Complete, which shows progress and starts payment type 9, or through Cancel, which
 * re-enables the fragment's QR button.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.yepdrive.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import com.bumptech.glide.Glide;
import unnamed.TripFare;

public class QRCodeDialog extends AlertDialog.Builder {
    @BindView(R.id.imvQRcode)
    ImageView imvQRcode;
    @BindView(R.id.prg)
    View      prg;
    @BindView(R.id.tvQrName)
    TextView  tvQrName;
    private Activity activity;

    public QRCodeDialog(PendingReceiptFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        this.activity = fragment.getActivity();
        View dialogView = activity.getLayoutInflater().inflate(R.layout.qrcode_dialog, null, false);
        ButterKnife.bind(this, dialogView);
        ((BaseDriverActivity) activity).inject(this);
        this.setView(dialogView);
        TripFare tripFare = fragment.getReceipt();
        // A null name prints as "[null]", since Java string concatenation renders null as text.
        tvQrName.setText("[" + tripFare.getQrName() + "]");
        this.setPositiveButton(R.string.text_complete, (dialog, which) -> {
            onPositiveClick(fragment, dialog, which);
        });
        this.setNegativeButton(R.string.cancel, (dialog, which) -> {
            onNegativeClick(fragment, dialog, which);
        });
        this.setCancelable(false);
        String qrImage = tripFare.getQrImage();
        // An empty or null URL skips loading and hides the spinner; otherwise the spinner stays
        // visible while Glide loads the image.
        if (!TextUtils.isEmpty(qrImage)) {
            Glide.with(activity).load(qrImage).into(imvQRcode);
        } else {
            prg.setVisibility(View.GONE);
        }
    }

    private void onPositiveClick(PendingReceiptFragment fragment, DialogInterface dialog, int which) {
        DialogHelper.showProgress(activity);
        fragment.payWithType(9);
    }

    private static void onNegativeClick(PendingReceiptFragment fragment, DialogInterface dialog, int which) {
        fragment.enableQrCodeButton();
    }
}

/*
 * Builds a dialog that lists additional service fees in the given currency and reports the
 * driver's selection back to PendingReceiptFragment. OK sends the adapter's selected services and
 * their total to applyServices, and Cancel calls clearServices. The built dialog is remembered by
 * show, so the fragment can close it later through dismissDialog.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.yepdrive.driver.R;

import java.util.List;

import unnamed.AdditionalFee;
import unnamed.AdditionalFeesAdapter;

class AdditionalServicesFeeDialog extends AlertDialog.Builder {
    @BindView(R.id.lvAddiFees)
    ListView lvAddiFees;

    private AlertDialog dialog;

    AdditionalServicesFeeDialog(PendingReceiptFragment fragment, List<AdditionalFee> additionalFees, List<AdditionalFee> addServices, String currencyISO) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        Context context = fragment.getContext();
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_addl_services_fee, null, false);
        ButterKnife.bind(this, view);
        setView(view);
        AdditionalFeesAdapter adapter = new AdditionalFeesAdapter(context);
        // addServices is used whenever it is non-null, even if it is empty; additionalFees is used
        // only when addServices is null.
        if (addServices != null) {
            adapter.addAll(addServices);
        } else {
            adapter.addAll(additionalFees);
        }
        adapter.setCurrencyISO(currencyISO);
        lvAddiFees.setAdapter(adapter);

        setPositiveButton(R.string.ok, (dialog, which) -> fragment.applyServices(adapter.getSelectedTotal(), adapter.getSelectedServices()));
        setNegativeButton(R.string.cancel, (dialog, which) -> fragment.clearServices());
    }

    @Override
    public AlertDialog show() {
        // Keeping the shown instance is what lets dismissDialog reach it; before show has run,
        // dismissDialog does nothing.
        dialog = super.show();
        return dialog;
    }

    void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
            dialog.cancel();
        }
    }
}

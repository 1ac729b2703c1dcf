/*
 * Builds the card-picker dialog for TopUpActivity: a list of payment cards with the first one
 * preselected, an add-card link, and a delete action per card. Tapping a row only moves the
 * selection. Yes passes the selected card to the activity's topUpWithCard. Add and delete go
 * straight to the activity. show() keeps the created dialog so that dismissDialog can close it
 * later.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.yepdrive.driver.R;

import java.util.List;

import unnamed.CardSelectionAdapter;
import unnamed.PaymentCard;

class AddNewCardDialog extends AlertDialog.Builder implements CardSelectionAdapter.OnDeleteListener {

    private TopUpActivity activity;
    private AlertDialog dialog;

    /**
     * Filled by ButterKnife.bind in the constructor, which must run before the adapter is attached
     * to this list.
     */
    @BindView(R.id.lvCards) ListView lvCards;

    AddNewCardDialog(TopUpActivity activity, List<PaymentCard> cards) {
        super(activity, R.style.AppCompat_AlertDialog);

        this.activity = activity;

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_card_management, null, false);
        ButterKnife.bind(this, view);
        setView(view);

        CardSelectionAdapter adapter = new CardSelectionAdapter(activity, this);
        adapter.addAll(cards);
        // With an empty list, no position is preselected.
        if (!cards.isEmpty()) {
            adapter.setSelectedPosition(0);
        }
        lvCards.setAdapter(adapter);
        // Only moves the adapter's selection; the activity is told nothing until Yes is pressed.
        lvCards.setOnItemClickListener((parent, view1, position, id) -> selectCardPosition(adapter, parent, view1, position, id));
        setPositiveButton(R.string.yes, (dialog1, which) -> confirmSelectedCard(adapter, activity, dialog1, which));
        setNegativeButton(R.string.no, (dialog1, which) -> cancelDialog(dialog1, which));
    }

    private static void selectCardPosition(CardSelectionAdapter adapter, AdapterView parent, View view, int position, long id) {
        adapter.setSelectedPosition(position);
    }

    private static void confirmSelectedCard(CardSelectionAdapter adapter, TopUpActivity activity, DialogInterface dialog, int which) {
        PaymentCard selected = adapter.getItem();
        // If getItem returns null, the activity keeps its current card, and the dialog still
        // closes.
        if (selected != null) {
            activity.topUpWithCard(selected);
        }
        dialog.cancel();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        if (dialog.getWindow() != null) {
            // Clearing these two flags lets the dialog window take focus and bring up the soft
            // keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        return dialog;
    }

    /**
     * Does nothing before show() has run or after the dialog has closed.
     */
    void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @OnClick(R.id.tvAddNewCard)
    void onAddCardClick() {
        activity.addNewCard();
    }

    @Override
    public void onDeleteClick(PaymentCard paymentCard) {
        activity.deleteCard(paymentCard);
    }

}

/*
 * Lists PaymentCard items, each with an icon and label chosen by card type, a masked number, a
 * delete button and a radio button marking one selected row. The selection is kept as an index in
 * selectedPosition; setSelectedPosition sets it and getItem() reads it. Deleting a row calls the
 * OnDeleteListener, removes the card from the adapter, and shifts or clears the index so it still
 * points at the same card.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

import java.util.Locale;

public class CardSelectionAdapter extends ArrayAdapter<PaymentCard> {

    private final Context context;
    /**
     * -1 means no selection; any other value is a list index, and getView checks the radio of the
     * row whose position equals it.
     */
    private int selectedPosition = -1;
    private final OnDeleteListener listener;

    public CardSelectionAdapter(Context context, OnDeleteListener listener) {
        super(context, 0);
        this.context = context;
        this.listener = listener;
    }

    /**
     * View Holder Design Pattern
     */
    final class ViewHolder {
        TextView cardHolder;
        TextView cardNumber;
        ImageView cardImage;
        ImageView deleteButton;
        RadioButton defaultRadio;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final View rowView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // The context must be an Activity; the cast throws ClassCastException otherwise.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            rowView = inflater.inflate(R.layout.card_selection_item, parent, false);
            holder.defaultRadio = (RadioButton) rowView.findViewById(R.id.cbDefault);
            holder.cardHolder = (TextView) rowView.findViewById(R.id.tvCardHolder);
            holder.cardNumber = (TextView) rowView.findViewById(R.id.tvCardNumber);
            holder.cardImage = (ImageView) rowView.findViewById(R.id.imCardImage);
            holder.deleteButton = (ImageView) rowView.findViewById(R.id.btnDelete);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        //get creditCard
        final PaymentCard paymentCard = getItem(position);

        assert paymentCard != null;

        //get credit type
        int resource;
        // Lower-casing with Locale.US matches regardless of case or device locale, so VISA and
        // Visa both hit "visa"; any unmatched type falls back to the Visa icon.
        String cardType = paymentCard.getCardType().toLowerCase(Locale.US);
        switch (cardType) {
            case "visa":
                resource = R.drawable.ic_visa;
                break;
            case "mastercard":
                resource = R.drawable.ic_master;
                break;
            case "american express":
                resource = R.drawable.ic_amex;
                break;
            case "discover":
                resource = R.drawable.ic_discover;
                break;
            case "jcb":
                resource = R.drawable.ic_jcb;
                break;
            case "cash":
                resource = R.drawable.ic_cash;
                break;
            case "directbilling":
                resource = R.drawable.ic_direct;
                break;
            case "fleetcard":
                resource = R.drawable.ic_fleet_card;
                break;
            case "prepaid":
                resource = R.drawable.ic_pre_paid;
                break;
            default:
                resource = R.drawable.ic_visa;
                break;
        }

        Drawable drawable = ContextCompat.getDrawable(context, resource);
        //cardholder
        if (cardType.equals("cash")) {
            holder.cardHolder.setText(R.string.cash);
        } else if (cardType.equals("directbilling")) {
            holder.cardHolder.setText(R.string.direct_billing);
        }else if (cardType.equals("fleetcard")) {
            holder.cardHolder.setText(R.string.fleet_card);
        }else if (cardType.equals("prepaid")) {
            holder.cardHolder.setText(R.string.corp_pre_paid);
        } else {
            // For types other than cash, direct billing, fleet card and prepaid, the label depends
            // on getType(): 1 gives corporate, 0 gives personal, and any other value sets no text.
            if(paymentCard.getType() ==1){
                holder.cardHolder.setText(R.string.corporate_card);
            }else if(paymentCard.getType() ==0){
                holder.cardHolder.setText(R.string.personal_card);
            }
        }

        //delete button
        holder.deleteButton.setOnClickListener(v -> deleteItem(paymentCard, v));
        //card image
        holder.cardImage.setImageDrawable(drawable);
        //card number
        if (!TextUtils.isEmpty(paymentCard.getCardMask())) {
            String mask = paymentCard.getCardMask();
            //if card is corporate card and mask is longer than 4, show holder and last 4 digits
            if(paymentCard.getType() == 1 && mask.length() > 4){
                // Example: holder Fleet Ops with mask **** **** **** 4242 is shown as Fleet Ops
                // *4242; a mask of four or fewer characters is shown unchanged.
                mask = String.format(Locale.US, "%s *%s", paymentCard.getCardHolder(), mask.substring(mask.length() - 4, mask.length()));
            }
            holder.cardNumber.setVisibility(View.VISIBLE);
            holder.cardNumber.setText(mask);
        }else{
            holder.cardNumber.setVisibility(View.GONE);
        }

        // The radio state and the delete listener are both set on every bind. Without this, a
        // recycled row would keep the previous row's check, or would delete the card it was first
        // created for.
        holder.defaultRadio.setChecked(selectedPosition == position);

        return rowView;
    }

    public interface OnDeleteListener {
        void onDeleteClick(PaymentCard paymentCard);
    }

    /**
     * Removes the card locally right after notifying the listener, whatever the outcome of the
     * listener's own delete. The selection stays on the chosen card, or is cleared if that card
     * was deleted.
     */
    private void deleteItem(PaymentCard paymentCard, View v){
        listener.onDeleteClick(paymentCard);
        // The index is read before remove, because after removal the card is no longer in the
        // list. Example: with the selection at 3, deleting position 1 moves it to 2, deleting
        // position 3 clears it to -1, and deleting position 5 leaves it at 3.
        int position = getPosition(paymentCard);
        remove(paymentCard);
        if (position < selectedPosition) {
            selectedPosition--;
        } else if (position == selectedPosition) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    public PaymentCard getItem() {
        try{
            // ArrayAdapter.getItem throws for an out-of-range index, including -1, so the catch
            // turns "no selection" into null.
            return super.getItem(selectedPosition);
        }catch (Throwable th){
            return null;
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // notifyDataSetChanged redraws the rows so the checked radio button moves to the new
        // position.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}

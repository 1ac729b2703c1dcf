/*
 * Lists BookingReferral records as report rows with date, booking id, passenger, subtotal,
 * referral earning and a note explaining how the earning was computed. getView inflates
 * item_referral_report_detail only for new rows and caches six text views in a ReferralItemHolder
 * tag. Both amounts are formatted with the item's own currency ISO, and referralDescription builds
 * the note from the referral type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

import java.util.List;

public class ReferralReportAdapter extends ArrayAdapter<BookingReferral> {

    private Context context;

    /**
     * The given list becomes the adapter's backing data. Context must be an Activity, because
     * getView casts it to get a layout inflater.
     */
    public ReferralReportAdapter(Context context, List<BookingReferral> list) {
        super(context, 0, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ReferralItemHolder holder;
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.item_referral_report_detail, parent, false);

            holder = new ReferralItemHolder();
            holder.date = view.findViewById(R.id.tvItemDate);
            holder.bookId = view.findViewById(R.id.tvItemBookId);
            holder.passenger = view.findViewById(R.id.tvItemPassenger);
            holder.subtotal = view.findViewById(R.id.tvItemSubtotal);
            holder.referralEarning = view.findViewById(R.id.tvItemReferralEarning);
            holder.note = view.findViewById(R.id.tvItemNote);

            view.setTag(holder);
        } else {
            holder = (ReferralItemHolder) view.getTag();
        }

        BookingReferral item = getItem(position);
        // A null item stops here when assertions are on, otherwise at the getter calls below.
        assert item != null;
        String isoCurrency = item.getCurrencyISO();
        String date = DateFormatter.formatDateReport(item.getDate(), context);
        String bookId = item.getBookingId();
        String customerName = item.getCustomerName();
        double subtotal = item.getSubtotal();
        double referralEarning = item.getReferralEarning();

        holder.date.setText(date);
        holder.bookId.setText(bookId);
        holder.passenger.setText(customerName);
        holder.subtotal.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, subtotal));
        holder.note.setText(referralDescription(item));
        holder.referralEarning.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, referralEarning));

        return view;
    }

    /**
     * Returns the note text. Only a case-insensitive "percent" type gets a description: for
     * example, type "Percent" with percent 10.0 and the max flag set gives
     * percent_of_subtotal_max, filled with "10.0" and the max amount as text. Any other type, or
     * null, gives "-".
     */
    private String referralDescription(BookingReferral referral) {
        String referralType = referral.getReferralType();
        if ("percent".equalsIgnoreCase(referralType)) {
            if (referral.isReferralMaxAmount()) {
                return context.getString(R.string.percent_of_subtotal_max,
                        String.valueOf(referral.getReferralPercent()),
                        String.valueOf(referral.getReferralMaxAmount()));
            } else {
                return context.getString(R.string.percent_of_subtotal, String.valueOf(referral.getReferralPercent()));
            }
        } else {
            return "-";
        }
    }

    public class ReferralItemHolder {
        /**
         * Cached row widgets, filled once when the row is inflated.
         */
        TextView date, bookId, passenger, subtotal, referralEarning, note;
    }
}

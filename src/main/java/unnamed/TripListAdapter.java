/*
 * Lists Booking items in rows inflated from my_trips_item, caching each row's views in a
 * ViewHolder kept in the view tag. getView binds the id, the rank star, the pricing and
 * ride-sharing icons, the pickup time in the pickup time zone (or a fixed "now" text), the address
 * and the status. It sets every field on each bind, so recycled rows carry nothing stale.
 * updateBook replaces or drops a booking according to its update status.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

public class TripListAdapter extends ArrayAdapter<Booking> {
    /**
     * Cast to Activity in getView to get its layout inflater, so the adapter must be built with an
     * Activity.
     */
    private Context context;

    public TripListAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (null == convertView) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.my_trips_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.timeView = view.findViewById(R.id.tvTimeBook);
            viewHolder.pickUpView = view.findViewById(R.id.tvPickUp);
            viewHolder.bookIdView = view.findViewById(R.id.bookId);
            viewHolder.statusView = view.findViewById(R.id.tvStatusBook);
            viewHolder.bookIcon = view.findViewById(R.id.draw_affiliate);
            viewHolder.sharingIcon = view.findViewById(R.id.draw_ride_sharing);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        Booking booking = getItem(position);
        assert booking != null;
        viewHolder.bookIdView.setText(booking.getBookId());
        // The star is set for rank one and cleared otherwise, since a recycled view may carry a star
        // from an earlier row.
        if (booking.getRank() == 1) {
            viewHolder.bookIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
        } else {
            viewHolder.bookIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Only pricing type 1 shows bookIcon; any other value hides it.
        if (booking.getPricingType() == 1) {
            viewHolder.bookIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bookIcon.setVisibility(View.GONE);
        }
        if (booking.isDispatchRideSharing()) {
            viewHolder.sharingIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sharingIcon.setVisibility(View.GONE);
        }
        // An empty or null pickup time shows the "now" string instead of a formatted time.
        if (!TextUtils.isEmpty(booking.getPickUpTime())) {
            String pickupTime = DateFormatter
                    .formatDate(booking.getPickUpTime(), booking.getPickup().getTimezone(), context);
            viewHolder.timeView.setText(pickupTime);
        } else {
            viewHolder.timeView.setText(R.string.now);
        }
        viewHolder.pickUpView.setText(booking.getPickup().getAddress());
        viewHolder.statusView.setText(booking.getStatusString());
        return view;
    }

    /**
     * The position is looked up by equals before removal, so reinsertion puts the new object where
     * the equal one was: an item at index 3 with status 0 or 1 goes back to index 3, while status
     * -1 drops it. An item that is not already listed is never added. Each remove and insert
     * notifies the view while notify-on-change is on.
     */
    public void updateBook(Booking item) {
        int position = getPosition(item);
        remove(item);
        switch (item.getUpdateStatus()) {
            case -1: {
                break;
            }
            case 0:
            default: {
                if (position > -1) {
                    insert(item, position);
                }
                break;
            }
            case 1: {
                if (position != -1) {
                    insert(item, position);
                }
                break;
            }
        }
    }

    class ViewHolder {
        private TextView timeView;
        private TextView pickUpView;
        private TextView bookIdView;
        private TextView statusView;
        private ImageView bookIcon;
        private ImageView sharingIcon;
    }
}

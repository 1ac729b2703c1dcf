package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;

import com.mivitra.yepdrive.driver.R;

/**
 * My-trips list with a header per pickup day ("MMM dd, yyyy"); bookings without a pickup time
 * (pickup now) go under "now".
 */
public class BookSectionAdapter extends TransparentSectionAdapter {

    public BookSectionAdapter(LayoutInflater inflater, TripListAdapter linkedAdapter) {
        super(inflater, linkedAdapter);
    }

    @Override
    protected String getSection(Object item) {
        Booking booking = (Booking) item;
        if (TextUtils.isEmpty(booking.getPickUpTime())) {
            return getInflater().getContext().getString(R.string.now);
        }
        return DateFormatter.formatDateYY(booking.getPickUpTime());
    }
}

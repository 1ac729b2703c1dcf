package unnamed;

import java.io.Serializable;

/**
 * Bus event about a booking, posted by the notification handlers and also carried inside an
 * ActionEvent in an Intent. The object depends on the action: 1 a JSON text (message, finish,
 * bookId, isStarted), 2 the new PlaceAddress of a booking, 3 and 5 a message text, 4 the edited
 * Booking, 6 nothing.
 */
public class BookingAction implements Serializable {
    private final Object object;
    private final int action;

    public BookingAction(Object object, int action) {
        this.object = object;
        this.action = action;
    }

    public BookingAction(int action) {
        this(null, action);
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}

package unnamed;

import org.json.JSONObject;

/**
 * Bus event carrying a payment result: the JSON of a "complete" reply and what it means for the
 * receiver (1 the reply to the card screen's own request, 2 a result for the pending receipt, 3 a
 * payment finished on the card screen).
 */
public class PaymentEvent {
    private final JSONObject object;
    private final int action;

    public PaymentEvent(JSONObject object, int action) {
        this.object = object;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}

package unnamed;

import java.io.Serializable;

/**
 * Tells the main screen what to show: an action code and an optional model (a booking id, a
 * booking, an inbox message, ...). Travels in Intents as the "event" extra and on the bus.
 */
public class ActionEvent implements Serializable {
    private int action;
    private Object model;

    public ActionEvent() {
    }

    public ActionEvent(int action) {
        this.action = action;
    }

    public ActionEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Object getModel() {
        return model;
    }
}

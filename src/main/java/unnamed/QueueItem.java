package unnamed;

import java.io.Serializable;

/**
 * A taxi rank queue from the "getListQueue" reply: its id and the name shown to the driver.
 */
public class QueueItem implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name != null ? name : id;
    }
}

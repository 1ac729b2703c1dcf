package unnamed;

/**
 * Bus event carrying one object (the cancel reply code).
 */
public class ObjectWrapper {
    private final Object object;

    public ObjectWrapper(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}

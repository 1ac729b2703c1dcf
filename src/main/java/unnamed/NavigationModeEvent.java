package unnamed;

/**
 * Bus event: the driver picked a navigation mode (0 manual, 1 auto).
 */
public class NavigationModeEvent {
    private final int mode;

    public NavigationModeEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}

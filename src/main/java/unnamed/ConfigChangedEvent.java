package unnamed;

/**
 * Bus event: the driver's configuration changed and screens re-apply it.
 */
public class ConfigChangedEvent {
}

package unnamed;

/**
 * Bus event telling the current-job screen to refresh its title after a booking changed state.
 */
public class ReceiptRefreshEvent {
}

package unnamed;

/**
 * Bus event: the number of unread inbox messages changed (LocalDataStore holds it).
 */
public class InboxCountChangedEvent {
}

package unnamed;

/**
 * A chat message of a booking between the driver (sender true) and the passenger. status: 2 while
 * sending, 1 sent (or received), 0 failed to send. Messages are equal when their ids are, so a
 * status update found on the bus matches the row already shown.
 */
public class ChatMessage {
    private final String bookId;
    private final String id;
    private final boolean sender;
    private final String message;
    private final String time;
    private int status;

    public ChatMessage(String bookId, String id, boolean sender, String message, String time, int status) {
        this.bookId = bookId;
        this.id = id;
        this.sender = sender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ChatMessage && id != null && id.equals(((ChatMessage) obj).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}

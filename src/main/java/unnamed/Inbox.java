package unnamed;

import android.text.Html;

import java.io.Serializable;

/**
 * An inbox message, read by Gson from the "getListInbox" reply and the new-inbox push: _id,
 * content (HTML) and read.
 */
public class Inbox implements Serializable {
    private String _id;
    private String content;
    private boolean read;

    public String get_id() {
        return _id;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The content as plain text; InboxAdapter shows and filters rows by it.
     */
    @Override
    public String toString() {
        return content == null ? "" : Html.fromHtml(content).toString().trim();
    }

    /**
     * Messages are the same when their ids are, so a message opened from a notification is found
     * in the list.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Inbox && _id != null && _id.equals(((Inbox) obj)._id);
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }
}

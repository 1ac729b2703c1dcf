package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * A driver document from the "get_documents" reply: its name and its path under the image base URL.
 */
public class Document implements Serializable {
    private String documentName;
    private String documentUrl;

    /**
     * Parses object.toString() as a JSON array of documents.
     */
    public static List<Document> get(Object object) {
        return new Gson().fromJson(object.toString(), new TypeToken<List<Document>>() {
        }.getType());
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }
}

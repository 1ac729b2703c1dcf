/*
 * Holds a set of boolean flags and a string code, parsed by Gson from JSON whose keys match the
 * short field names.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class FeatureFlags implements Serializable {
    // Short field names match the JSON keys
    private String ty;
    private boolean hp;
    private boolean eb;
    private boolean ea;
    private boolean ch;
    private boolean hideDesRV;
    private boolean hideDesOD;


    /**
     * This is an instance method, so a FeatureFlags object is needed to call it. The anonymous
     * TypeToken keeps the List element type, so Gson builds FeatureFlags entries rather than maps.
     */
    public List<FeatureFlags> get(JsonElement element) {
        Gson gson = new Gson();
        return gson.fromJson(element, new TypeToken<List<FeatureFlags>>() {
        }.getType());
    }

    /**
     * Parses a single object into a new instance; the receiver's own fields are not touched.
     */
    public FeatureFlags get(String element) {
        Gson gson = new Gson();
        return gson.fromJson(element, FeatureFlags.class);
    }

    public boolean isHp() {
        return hp;
    }

    public boolean isEa() {
        return ea;
    }

    public boolean isEb() {
        return eb;
    }

    public String getTy() {
        return ty;
    }

    public boolean isHideDesRV() {
        return hideDesRV;
    }

    public boolean isHideDesOD() {
        return hideDesOD;
    }

    public boolean isCh() {
        return ch;
    }
}

package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a booking's additional services into the JSON text kept in the Book table's
 * additional_services column, and back.
 */
public class ServiceConverter {

    private ServiceConverter() {
    }

    /**
     * A null text gives a null list.
     */
    public static ArrayList<AdditionalFee> get(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<AdditionalFee>>() {
        }.getType());
    }

    /**
     * A null list gives the text "null".
     */
    public static String get(List<AdditionalFee> services) {
        return new Gson().toJson(services);
    }
}

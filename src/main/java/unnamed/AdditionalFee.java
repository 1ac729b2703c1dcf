package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An additional service of a booking (request.services), with its fee and whether it is taken.
 * Filled by Gson, and sent back the same way in the "services" of a payment.
 */
public class AdditionalFee implements Serializable {
    private String name;
    private double fee;
    private boolean active;

    public static ArrayList<AdditionalFee> get(JsonElement json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<AdditionalFee>>() {
        }.getType());
    }

    public String getName() {
        return name;
    }

    public double getFee() {
        return fee;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

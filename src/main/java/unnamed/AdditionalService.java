package unnamed;

import java.io.Serializable;

/**
 * An additional service line of a receipt (TripFare additionalServices), filled by Gson with the
 * receipt.
 */
public class AdditionalService implements Serializable {
    private String name;
    private double fee;

    public String getName() {
        return name;
    }

    public double getFee() {
        return fee;
    }
}

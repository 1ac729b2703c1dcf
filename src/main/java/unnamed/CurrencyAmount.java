/*
 * Holds one amount with its currency ISO code; get turns the argument's toString() JSON array into
 * a list of these through Gson.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class CurrencyAmount implements Serializable {
    @Expose
    @SerializedName("currencyISO")
    private String currencyISO;
    @Expose
    @SerializedName("value")
    private double value;

    public static List<CurrencyAmount> get(Object object) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<CurrencyAmount> element type, which a
        // plain class literal would lose to erasure.
        return gson.fromJson(object.toString(), new TypeToken<List<CurrencyAmount>>() {
        }.getType());
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getValue() {
        return value;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public void setValue(double value) {
        this.value = value;
    }
}

/*
 * Parses JSON, taken from the argument's toString(), into an applyTo string and a list of banners;
 * getResponse returns that list.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class BannerResponse implements Serializable {

    private String applyTo;
    private List<Banner> banners;

    public static BannerResponse get(Object object) {
        Gson gson = new Gson();
        return gson.fromJson(object.toString(), BannerResponse.class);
    }

    public String getApplyTo() {
        return applyTo;
    }

    public List<Banner> getResponse() {
        return banners;
    }
}

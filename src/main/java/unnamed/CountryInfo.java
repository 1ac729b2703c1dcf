package unnamed;

import android.content.res.Resources;

import java.util.Locale;

/**
 * A country for phone entry: its name, ISO code and calling code. Stored as JSON beside the phone
 * number in DeviceDb.
 */
public class CountryInfo {
    private String name;
    private String countryISO;
    private int countryCode;

    public CountryInfo(String name, String countryISO, int countryCode) {
        this.name = name;
        this.countryISO = countryISO;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getCountryISO() {
        return countryISO;
    }

    /**
     * The calling code with a plus sign, for example "+84".
     */
    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    /**
     * The flag drawable "flag_" + the lower-case ISO code, or 0 when the app has none.
     */
    public int getResId(Resources resources) {
        return resources.getIdentifier("flag_" + countryISO.toLowerCase(Locale.US), "drawable",
                "com.mivitra.yepdrive.driver");
    }
}

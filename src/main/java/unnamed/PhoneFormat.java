package unnamed;

import java.io.Serializable;

/**
 * A phone number in parts: the country calling code, the national number and the full number.
 */
public class PhoneFormat implements Serializable {
    private String country;
    private String number;
    private String full;

    public PhoneFormat(String country, String number, String full) {
        this.country = country;
        this.number = number;
        this.full = full;
    }

    public String getCountry() {
        return country;
    }

    public String getNumber() {
        return number;
    }

    public String getFull() {
        return full;
    }
}

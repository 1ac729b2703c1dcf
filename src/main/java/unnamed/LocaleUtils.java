/*
 * Chooses the app locale by matching the language of the device default against a fixed supported
 * list, falling back to English. Also builds an alphabetised list of country names in US English.
 */
package unnamed;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {
  /**
   * Only the language part of these entries is compared, so a default of de_AT matches
   * Locale.GERMANY and de_AT itself is returned.
   */
  private static final Locale[] SUPPORTED_LOCALES = {
      Locale.ENGLISH,
      new Locale("es", "ES"),
      new Locale("en", "GR"),
      new Locale("pt","BR"),
      Locale.FRANCE,
      new Locale("in","ID"),
      Locale.GERMANY,
      new Locale("vi","VN"),
      new Locale("el","GR"),
      new Locale("ar",""),
      new Locale("ru",""),
      new Locale("zh","CN"),
      new Locale("th",""),
      new Locale("zh","TW"),
      new Locale("ka",""),
      new Locale("ms",""),
      new Locale("km",""),
      new Locale("ur",""),
      new Locale("it",""),
  };
  
  /**
   * For example, ja_JP matches no entry and yields Locale.ENGLISH.
   */
  public static Locale getSupportLocale() {
    for (Locale supportedLocale : SUPPORTED_LOCALES) {
      if (supportedLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
        return Locale.getDefault();
      }
    }
    return Locale.ENGLISH;
  }

  /**
   *Check current country to custom local for GREEK
   * @param context context
   * @return current support local
   */
  public static Locale getSupportLocale(Context context) {
    for (Locale supportedLocale : SUPPORTED_LOCALES) {
      // The English-in-Greece test does not use the loop entry, so it is decided on the first pass
      // and takes priority over the plain language match, giving en_GR.
      if(Locale.getDefault().getLanguage().equals("en") && "GR".equals(DeviceUtils.getCountry(context))){
        return new Locale("en", "GR");
      }else if (supportedLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
        return Locale.getDefault();
      }
    }
    return Locale.ENGLISH;
  }

  public static List<String> getCountries() {
    List<String> result = new ArrayList<>();
    List<Country> listCountries = new ArrayList<>();
    // Each ISO 3166 two-letter code becomes a country-only locale. Entries missing a three-letter
    // code, a two-letter code or a US English name are skipped.
    String[] isoCountryCodes = Locale.getISOCountries();
    for (String countryCode : isoCountryCodes) {
      Locale locale = new Locale("", countryCode);
      String code = locale.getISO3Country();
      String name = locale.getCountry();
      String displayName = locale.getDisplayCountry(Locale.US);
      if (!"".equals(name) && !"".equals(code) && !"".equals(displayName)) {
        listCountries.add(new Country(code, name, displayName));
      }
    }
    // Sorted with a Collator for the default locale, so the order follows that locale's rules
    // rather than raw character values; only the display names are returned.
    Collections.sort(listCountries,new CountryNameComparator());
    for(Country element :listCountries){
      result.add(element.displayName);
    }
    return result;
  }

  static class CountryNameComparator implements Comparator<Country> {

    private Comparator collator = Collator.getInstance();

    @Override
    public int compare(Country c1,Country c2){
      return collator.compare(c1.displayName, c2.displayName);
    }
  }

  static class Country{
    private String isoCode;
    private String countryCode;
    private String displayName;

    Country(String isoCode, String countryCode, String displayName) {
      this.isoCode = isoCode;
      this.countryCode = countryCode;
      this.displayName = displayName;
    }

    @Override
    public String toString() {
      return isoCode +" - "+countryCode+" - "+displayName;
    }
  }
}

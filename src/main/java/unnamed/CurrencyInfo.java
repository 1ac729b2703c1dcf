/*
 * Holds a currency's ISO code and symbol with a list of zones, each zone an id and a name, all
 * read-only through getters.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class CurrencyInfo implements Serializable {
    private String iso;
    private String symbol;
    private List<Zone> zones;

    public String getIso() {
        return iso;
    }

    public String getSymbol() {
        return symbol;
    }

    public List<Zone> getZones() {
        return zones;
    }

    /**
     * Zone is a non-static inner class, so each instance holds a reference to its enclosing
     * CurrencyInfo.
     */
    public class Zone implements Serializable {
        private String id;
        private String zoneName;

        public String getId() {
            return id;
        }

        public String getZoneName() {
            return zoneName;
        }
    }
}

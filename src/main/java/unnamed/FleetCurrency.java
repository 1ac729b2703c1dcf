package unnamed;

import java.io.Serializable;

/**
 * A currency of the fleet: its ISO code and its symbol. Filled by Gson with the settings and
 * stored in the Currencies tables.
 */
public class FleetCurrency implements Serializable {
    private String iso;
    private String symbol;

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}

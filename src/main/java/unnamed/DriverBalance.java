/*
 * Groups a driver's credit balances, one CurrencyAmount per entry, with a deposit object that
 * lists minimum amounts per currency. It has plain getters and setters only, and no field is
 * checked or derived.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DriverBalance implements Serializable {

    private ArrayList<CurrencyAmount> creditBalances;
    private DriverDeposit driverDeposit;

    public ArrayList<CurrencyAmount> getCreditBalances() {
        return creditBalances;
    }

    public void setCreditBalances(ArrayList<CurrencyAmount> creditBalances) {
        this.creditBalances = creditBalances;
    }

    public DriverDeposit getDriverDeposit() {
        return driverDeposit;
    }

    public void setDriverDeposit(DriverDeposit driverDeposit) {
        this.driverDeposit = driverDeposit;
    }

    /**
     * Non-static inner class, so an instance created in Java code needs an enclosing
     * DriverBalance, as in balance.new DriverDeposit().
     */
    public class DriverDeposit implements Serializable {
        private List<CurrencyAmount> minimumByCurrencies;

        public List<CurrencyAmount> getMinimumByCurrencies() {
            return minimumByCurrencies;
        }

        public void setMinimumByCurrencies(List<CurrencyAmount> minimumByCurrencies) {
            this.minimumByCurrencies = minimumByCurrencies;
        }
    }
}

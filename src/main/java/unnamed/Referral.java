package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * The fleet's referral programme, kept as JSON in FleetInfo: whether it runs (isActive) and its
 * first package, which says what the driver earns (driver) and which promo code the referred
 * passenger gets (passenger).
 */
public class Referral implements Serializable {
    private boolean isActive;
    private Package firstPackage;

    public boolean isActive() {
        return isActive;
    }

    public Package getFirstPackage() {
        return firstPackage;
    }

    public static class Package implements Serializable {
        private Driver driver;
        private Passenger passenger;

        public Driver getDriver() {
            return driver;
        }

        public Passenger getPassenger() {
            return passenger;
        }
    }

    /**
     * The driver's reward: type "money" pays a fixed amount per currency (money); any other type
     * pays a share of the referred passengers' trips (settlement).
     */
    public static class Driver implements Serializable {
        private String type;
        private List<CurrencyAmount> money;
        private Share settlement;

        public String getType() {
            return type;
        }

        public List<CurrencyAmount> getMoney() {
            return money;
        }

        public Share getSettlement() {
            return settlement;
        }
    }

    /**
     * value is the share of each trip, maximum the cap per currency.
     */
    public static class Share implements Serializable {
        private double value;
        private List<CurrencyAmount> maximum;

        public double getValue() {
            return value;
        }

        public List<CurrencyAmount> getMaximum() {
            return maximum;
        }
    }

    public static class Passenger implements Serializable {
        private String promoCode;

        public String getPromoCode() {
            return promoCode;
        }
    }
}

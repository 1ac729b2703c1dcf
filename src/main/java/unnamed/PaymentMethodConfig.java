/*
 * Describes one payment method setting: type and gateway names, an active flag, whether an email
 * or a name is required, and whether a zip code field is shown. The String constants hold fixed
 * names, and FLEET_BINCHECK holds a fixed list of three.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class PaymentMethodConfig implements Serializable {
    public static final String CARD = "credit";
    public static final String BlUE_FIN = "Bluefin";
    public static final String PAY_FORT = "Payfort";
    public static final String APPLE_PAY = "ApplePay";
    public static final String STRIPE = "Stripe";
    public static final String BRAIN_TREE = "Braintree";
    public static final String PAYCORP = "PayCorp";
    public static final String CASH = "cash";
    public static final String DIRECT_BILLING = "directBilling";
    public static final String FLEET_CARD = "fleetCard";
    public static final String PRE_PAID = "prepaid";
    public static final String B2B_TERMINAL = "B2BTerminal";
    public static final String EXPRESSPAY = "Expresspay";
    public static final String JETPAY = "jetpay";
    public static final String MERCURY = "mercury";
    public static final String QR_CODE = "QRCode";
    /**
     * Arrays.asList gives a fixed-size list, so add or remove on this shared constant throws
     * UnsupportedOperationException.
     */
    public static final List<String> FLEET_BINCHECK = Arrays.asList("avisbudget", "avisyepay", "avispayment");

    private String type;
    private String gateway;
    private boolean isActive;
    /**
     * Both default to false, so neither email nor name is required until set.
     */
    private boolean requireEmail = false;
    private boolean requireName = false;
    /**
     * Null until setZipCode runs; isZipCodeShow reads null as not shown.
     */
    private ZipCodeConfig zipCode;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isRequireEmail() {
        return requireEmail;
    }

    public void setRequireEmail(boolean requireEmail) {
        this.requireEmail = requireEmail;
    }

    public boolean isRequireName() {
        return requireName;
    }

    public void setRequireName(boolean requireName) {
        this.requireName = requireName;
    }

    /**
     * Replaces any earlier zip code config with a new one; nothing here sets it back to null.
     */
    public void setZipCode(boolean isShow) {
        this.zipCode = new ZipCodeConfig(isShow);
    }

    public boolean isZipCodeShow() {
        return zipCode != null && zipCode.isEnable();
    }

    /**
     * Inner rather than static, so each instance holds a reference to its PaymentMethodConfig, and
     * Java serialization of one carries the outer object too.
     */
    class ZipCodeConfig implements Serializable {

        private boolean enable;

        ZipCodeConfig(boolean enable) {
            this.enable = enable;
        }

        public boolean isEnable() {
            return enable;
        }
    }

}

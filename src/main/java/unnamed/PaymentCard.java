/*
 * Models one stored payment method: its kind as an int type code, card display details, gateway
 * data, and two tokens, local and cross zone, that identify it. The action field carries one of
 * the ACTION_ codes along with the card. isCrossZone is derived from both a flag and the cross
 * token, and that result steers equals and hashCode to compare by one token or the other, so
 * changing a token or the flag changes the card's identity.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

public class PaymentCard implements Serializable {

    //region Constants
    public static final int PERSONAL = 0;
    /**
     * Values for type.
     */
    public static final int CORPORATE = 1;
    public static final int CASH = 2;
    public static final int DIRECT_BILLING = 3;
    public static final int FLEET_CARD = 4;
    public static final int PRE_PAID = 5;

    /**
     * Codes for the action field; ACTION_CANCEL is -1, outside the 0 to 3 range the others use.
     */
    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_DEFAULT = 3;
    public static final int ACTION_CANCEL = -1;
    //endregion

    //region Member fields
    private int type;
    private String cardType;
    private String cardMask;
    private String expiredDate;
    private String cardHolder;
    /**
     * localToken and crossToken are the card's identity for equals and hashCode, and isCrossZone
     * decides which one is used.
     */
    private String localToken;
    private String crossToken;
    private String cvv;
    private String postalCode;
    private String privateKeys;
    private String localFleetId;
    /**
     * Only one input to isCrossZone(): a non-empty crossToken makes the card cross zone even when
     * this flag is false.
     */
    private boolean isCrossZone;
    private boolean isDefaultCard;

    private String clientId;
    private String gateway;

    private String chargeCode;

    private String qrcodeImageUrl;
    private String _id;
    /**
     * Defaults to 0, the value of ACTION_ADD, until setAction is called.
     */
    private int action;
    //endregion

    //region Constructors
    public PaymentCard() {
        this.type = PERSONAL;
    }

    /**
     * Only mask and type are set; both tokens stay null, so until one is set the card equals only
     * itself and hashes to 0.
     */
    public PaymentCard(String cardMask, int type) {
        this.cardMask = cardMask;
        this.type = type;
    }
    //endregion

    //region Getters and setters
    public boolean isDefault() {
        return isDefaultCard;
    }

    public void setDefault(boolean defaultCard) {
        isDefaultCard = defaultCard;
    }

    public boolean isCrossZone() {
        // TextUtils.isEmpty treats null and empty alike. Example: flag false with crossToken "x9"
        // gives true; flag false with crossToken "" or null gives false.
        return isCrossZone || !TextUtils.isEmpty(crossToken);
    }

    public void setCrossZone(boolean crossZone) {
        isCrossZone = crossZone;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getQrcodeImageUrl() {
        return qrcodeImageUrl;
    }

    public void setQrcodeImageUrl(String qrcodeImageUrl) {
        this.qrcodeImageUrl = qrcodeImageUrl;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getLocalFleetId() {
        return localFleetId;
    }

    public void setLocalFleetId(String localFleetId) {
        this.localFleetId = localFleetId;
    }

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPrivateKeys() {
        return privateKeys;
    }

    public void setPrivateKeys(String privateKeys) {
        this.privateKeys = privateKeys;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted; the constants PERSONAL through PRE_PAID (0 to 5) are the named values.
     */
    public void setType(int type) {
        this.type = type;
    }
    //endregion

    @Override
    public boolean equals(Object obj) {
        // Equality compares tokens only: the local token normally, the cross token when this card
        // is cross zone. If the chosen token on this side is null, only the same card is equal.
        if (this == obj) {
            return true;
        }
        if (obj instanceof PaymentCard) {
            // Only this card's isCrossZone picks which token pair is compared; the other card's
            // cross-zone state plays no part.
            if (!isCrossZone()) {
                return localToken != null && localToken.equals(((PaymentCard) obj).getLocalToken());
            } else {
                return crossToken != null && crossToken.equals(((PaymentCard) obj).getCrossToken());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Picks the token the same way equals does, and a null token gives 0. Setting a token or
        // the cross-zone flag changes the hash, so a card must not be changed while it is held in
        // a HashSet or as a HashMap key.
        String token = isCrossZone() ? crossToken : localToken;
        return token == null ? 0 : token.hashCode();
    }
}

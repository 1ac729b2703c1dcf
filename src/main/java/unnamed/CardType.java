package unnamed;

import com.stripe.android.CardUtils;
import com.stripe.android.model.Card;

/**
 * Card brands the card fields tell apart, each with the length of its number and of its security
 * code. The brand of a number is found from its first digits by Stripe's rules.
 */
public enum CardType {
    VISA(Card.VISA, 16, 16, 3),
    MASTERCARD(Card.MASTERCARD, 16, 16, 3),
    AMEX(Card.AMERICAN_EXPRESS, 15, 15, 4),
    DISCOVER(Card.DISCOVER, 16, 16, 3),
    JCB(Card.JCB, 16, 16, 3),
    DINERS_CLUB(Card.DINERS_CLUB, 14, 14, 3),
    UNION_PAY(Card.UNIONPAY, 16, 19, 3),
    UNKNOWN(Card.UNKNOWN, 12, 19, 4);

    private final String brand;
    private final int minLength;
    private final int maxLength;
    private final int cvvLength;

    CardType(String brand, int minLength, int maxLength, int cvvLength) {
        this.brand = brand;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.cvvLength = cvvLength;
    }

    /**
     * The brand of a card number, or UNKNOWN while its first digits match none.
     */
    public static CardType forNumber(String cardNumber) {
        String brand = CardUtils.getPossibleCardType(cardNumber);
        for (CardType type : values()) {
            if (type.brand.equals(brand)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getCvvLength() {
        return cvvLength;
    }
}

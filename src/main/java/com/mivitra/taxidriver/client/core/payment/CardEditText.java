package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import unnamed.CardInputListener;
import unnamed.CardType;

/**
 * The card number field. While the driver types, it finds the card brand from the first digits,
 * limits the number to the brand's length, tells the type listener when the brand changes and the
 * input listener (element 0) when the number is complete. A brand found otherwise (the server's
 * UnionPay check) is set with updateCardType and holds until the number changes.
 */
public class CardEditText extends AppCompatEditText {

    public interface OnCardTypeChangeListener {
        void onCardTypeChanged(CardType cardType);
    }

    private CardInputListener inputListener;
    private OnCardTypeChangeListener typeListener;
    private CardType cardType = CardType.UNKNOWN;

    public CardEditText(Context context) {
        super(context);
        init();
    }

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CardType.UNKNOWN.getMaxLength())});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onNumberChanged();
            }
        });
    }

    /**
     * The gateway is passed by the card screen with the listeners; the number rules here are the
     * same for every gateway.
     */
    public void setFullTextListener(CardInputListener inputListener, OnCardTypeChangeListener typeListener, String gateway) {
        this.inputListener = inputListener;
        this.typeListener = typeListener;
    }

    private void onNumberChanged() {
        String number = getCardNumber();
        updateCardType(CardType.forNumber(number));
        if (inputListener != null && number.length() == cardType.getMaxLength()) {
            inputListener.onFullTextChange(0);
        }
    }

    /**
     * The digits typed, without any other character.
     */
    public String getCardNumber() {
        return getText() == null ? "" : getText().toString().replaceAll("[^0-9]", "");
    }

    public CardType getCardType() {
        return cardType;
    }

    public void updateCardType(CardType type) {
        if (type == cardType) {
            return;
        }
        cardType = type;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(type.getMaxLength())});
        if (typeListener != null) {
            typeListener.onCardTypeChanged(type);
        }
    }

    /**
     * A known brand, a length the brand allows and a good check digit (Luhn).
     */
    public boolean isValid() {
        String number = getCardNumber();
        if (cardType == CardType.UNKNOWN || number.length() < cardType.getMinLength()
                || number.length() > cardType.getMaxLength()) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}

/*
 * Stand-in for the Stripe SDK's client class (com.stripe:stripe-android keeps its card and token
 * models): Stripe's servers, which turn a card into a token, are a payment service these machines
 * lack. This class takes their place for the one call the app makes: a card that passes the SDK's
 * own checks gets a token (test or live mode by the publishable key), on the main thread as the SDK
 * answers; a key that is not a publishable key, or a card that fails the checks, gets an error.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Date;
import java.util.UUID;

public class Stripe {

    private final String publishableKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, TokenCallback callback) {
        mainHandler.post(() -> {
            if (publishableKey == null || !publishableKey.startsWith("pk_")) {
                callback.onError(new Exception("Invalid publishable key: " + publishableKey));
            } else if (!card.validateCard()) {
                callback.onError(new Exception("The card's number, expiry date or security code is not valid."));
            } else {
                String id = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                callback.onSuccess(new Token(id, publishableKey.startsWith("pk_live_"), new Date(), false, card));
            }
        });
    }
}

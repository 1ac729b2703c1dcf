package unnamed;

/**
 * Told by the card fields when one is filled: 0 the card number, 1 the expiry date, 2 the
 * security code.
 */
public interface CardInputListener {
    void onFullTextChange(int currentElement);
}

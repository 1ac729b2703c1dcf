package unnamed;

/**
 * What the card reader read from a card.
 */
public abstract class CardData {
}

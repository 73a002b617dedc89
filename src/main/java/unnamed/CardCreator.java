/*
 * Creator that CardFactory2 uses for unlisted ids; it returns null for every id.
 */
package unnamed;

public class CardCreator {

    public static Card2 create(int cardId) {
        return null;
    }

}

package unnamed;

/**
 * Values shared by the search cards. A card's left title decides what a tap on its right title
 * does (AbstractCard.onClick), so the labels are both shown and compared.
 */
public final class GlobalSearchConstants {
    public static final String CONTACT_LABEL = "Contacts";
    public static final String SMS_LABEL = "Messages";
    /** Colour of the matched part of a result's name. */
    public static final String HIGHLIGHT_COLOR = "#FF1E88E5";

    private GlobalSearchConstants() {
    }
}

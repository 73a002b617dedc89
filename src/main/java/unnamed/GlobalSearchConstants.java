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
    /** Attributes of a hot word's click event. */
    public static final String ATTR_ENGINE_PROJECT = "engine_project";
    public static final String ATTR_ENGINE_CHANNEL = "engine_channel";
    public static final String ATTR_ENGINE_NAME = "engine_name";
    public static final String ATTR_CLICK_ON = "click_on";
    /** Attribute of the web preview's load event: its load time in ms. */
    public static final String SEARCH_ONEBOX_LOAD_TIME = "onebox_load_time";
    /** Where the web preview keeps its geolocation database. */
    public static final String DB_DIRECTORY = "/data/data/com.dalrira.cardmanager/databases";

    private GlobalSearchConstants() {
    }
}

package unnamed;

import com.dalrira.cardmanager.R;

/**
 * The cards the service knows. The name is the feature name that the cloud resource table uses;
 * the alias prefixes the card's stored values and string resources (alias "news" gives
 * "news_title"). A resource id of 0 means the card has none.
 */
public class CardType {
    public static final CardType[] CARDS = {
            new CardType(1, "Search", "search", R.string.search_title, 0, R.drawable.card_icon_search),
            new CardType(2, "HotWords", "hotword", R.string.hotword_title, R.string.hotword_opt, R.drawable.card_icon_hotword),
            new CardType(3, "SuggestApps", "suggest", R.string.suggest_title, R.string.suggest_opt, R.drawable.card_icon_suggest),
            new CardType(4, "ShortCut", "shortcut", R.string.shortcut_title, R.string.shortcut_opt, R.drawable.card_icon_shortcut),
            new CardType(5, "News", "news", R.string.news_title, R.string.news_opt, R.drawable.card_icon_news),
            new CardType(6, "Scenarios", "scenarios", R.string.scenarios_title, 0, R.drawable.card_icon_scenarios),
            new CardType(7, "Healthy", "healthy", R.string.healthy_title, 0, R.drawable.card_icon_healthy),
            new CardType(8, "Operate", "operate", R.string.operate_title, 0, R.drawable.card_icon_operate),
            new CardType(9, "OperateAdv", "operateadv", R.string.operateadv_title, 0, R.drawable.card_icon_operate),
            new CardType(10, "AppsShowPure", "appsshowpure", R.string.appsshowpure_title, 0, R.drawable.card_icon_appsshow),
            new CardType(11, "AppsShow", "appsshow", R.string.appsshow_title, 0, R.drawable.card_icon_appsshow),
            new CardType(23, "Toolkit", "toolkit", R.string.toolkit_title, 0, R.drawable.card_icon_toolkit),
    };

    /** The order of the cards in the card list that getCardInfos hands out. */
    public static final int[] DISPLAY_ORDER = {1, 3, 7, 23, 2, 5, 8, 9, 10, 11, 4, 6};

    private final int cardId;
    private final String name;
    private final String alias;
    private final int titleResId;
    private final int optResId;
    private final int iconResId;

    private CardType(int cardId, String name, String alias, int titleResId, int optResId, int iconResId) {
        this.cardId = cardId;
        this.name = name;
        this.alias = alias;
        this.titleResId = titleResId;
        this.optResId = optResId;
        this.iconResId = iconResId;
    }

    public int getCardId() {
        return cardId;
    }

    private static CardType find(int cardId) {
        for (CardType type : CARDS) {
            if (type.cardId == cardId) {
                return type;
            }
        }
        return null;
    }

    /** Null for an unknown card. */
    public static String getCardName(int cardId) {
        CardType type = find(cardId);
        return type == null ? null : type.name;
    }

    /** Null for an unknown card. */
    public static String getCardAlias(int cardId) {
        CardType type = find(cardId);
        return type == null ? null : type.alias;
    }

    /** Null when no card has this name. */
    public static String getCardAliasByName(String name) {
        for (CardType type : CARDS) {
            if (type.name.equals(name)) {
                return type.alias;
            }
        }
        return null;
    }

    public static int getDefTitleResId(int cardId) {
        CardType type = find(cardId);
        return type == null ? 0 : type.titleResId;
    }

    public static int getDefOptResId(int cardId) {
        CardType type = find(cardId);
        return type == null ? 0 : type.optResId;
    }

    public static int getDefIconResId(int cardId) {
        CardType type = find(cardId);
        return type == null ? 0 : type.iconResId;
    }
}

package unnamed;

import java.util.Arrays;
import java.util.List;

/** The item kinds ("a" flag) of the 360 news list that get a tag: promoted, recommended, hot. */
class CategoryUtils {
    private static final List<String> KNOWN = Arrays.asList("a", "l", "g");

    static boolean isKnownCategory(String kind) {
        return kind != null && KNOWN.contains(kind);
    }
}

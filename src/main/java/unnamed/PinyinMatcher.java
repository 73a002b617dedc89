package unnamed;

import java.util.Locale;

/**
 * Finds a typed word in a name and gives the matched part of the name as an inclusive
 * [start, end] range of its characters, the highlight of a search result. The word matches the
 * name's own text, ignoring case; failing that, the full pinyin of consecutive characters (any
 * reading of a polyphone; the word may stop inside the last syllable) or their initials.
 */
public class PinyinMatcher {
    private final PinyinConverter converter = new PinyinConverter();

    /** The matched range, or null when the word is not in the name. */
    public int[] match(String name, String keyword) {
        if (name == null || keyword == null || keyword.isEmpty()) {
            return null;
        }
        String text = name.toLowerCase(Locale.ROOT);
        String word = keyword.toLowerCase(Locale.ROOT);
        int index = text.indexOf(word);
        if (index >= 0) {
            return new int[]{index, index + word.length() - 1};
        }
        if (!word.matches("[a-z]+")) {
            return null;
        }
        // Each character gives at least one letter, so a match spans at most word.length() of them.
        for (int start = 0; start < text.length(); start++) {
            for (int end = start; end < text.length() && end - start < word.length(); end++) {
                String part = text.substring(start, end + 1);
                if (part.length() == word.length() && converter.toInitialVariants(part).contains(word)) {
                    return new int[]{start, end};
                }
                for (String pinyin : converter.toPinyinVariants(part)) {
                    if (pinyin.startsWith(word)) {
                        return new int[]{start, end};
                    }
                }
            }
        }
        return null;
    }
}

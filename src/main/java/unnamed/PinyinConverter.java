/*
 * Turns text containing Chinese characters into pinyin spellings. The four conversion methods
 * first build one group of candidate strings per character. A character in the range 4E00 to 9FA5
 * gets its PinyinDictionary readings, with digits removed or reduced to first letters; any other
 * character stands for itself. The variant methods return every combination of one candidate per
 * character as a set. toInitials and toPinyinWithIndex keep only each group's first candidate, and
 * toPinyinWithIndex also maps output positions back to characters.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PinyinConverter {
    public Set<String> toPinyinVariants(String input) {
        char[] chars = input.toCharArray();
        String[][] groupedSyllables = new String[input.length()][];
        for (int i = 0; i < chars.length; i++) {
            char word = chars[i];
            // A character in this range gets its dictionary readings, at least one of them.
            if (String.valueOf(word).matches("[\\u4E00-\\u9FA5]+")) {
                // 多音字
                String[] pinyins = readingsOf(word);
                groupedSyllables[i] = new String[pinyins.length];
                for (int j = 0; j < pinyins.length; j++) {
                    // Digits are stripped, so readings that differ only in digits become equal
                    // strings, which the set later merges.
                    groupedSyllables[i][j] = pinyins[j].replaceAll("\\d", "");
                }
            } else if ((word >= 'A' && word <= 'Z') || (word >= 'a' && word <= 'z') ||
                    (word >= '0' && word <= '9') || (word == '*')) {
                // 英文字母、数字、星号
                groupedSyllables[i] = new String[]{
                        String.valueOf(chars[i])
                };
            } else {
                // Letters, digits, asterisks and every other character all stand for themselves as
                // a single candidate.
                groupedSyllables[i] = new String[]{
                        String.valueOf(chars[i])
                };
            }
        }
        // The number of combinations is the product of the group sizes, so it grows with each
        // character that has several readings.
        String[] combinedStrs = cartesianProduct(groupedSyllables);
        return toHashSet(combinedStrs);
    }

    public Pair<String, HashMap<Integer, Integer>> toPinyinWithIndex(String input) {
        char[] chars = input.toCharArray();
        String[][] groupedSyllables = new String[input.length()][];
        for (int i = 0; i < chars.length; i++) {
            char word = chars[i];
            if (String.valueOf(word).matches("[\\u4E00-\\u9FA5]+")) {
                // 多音字
                String[] pinyins = readingsOf(word);
                groupedSyllables[i] = new String[pinyins.length];
                for (int j = 0; j < pinyins.length; j++) {
                    groupedSyllables[i][j] = pinyins[j].replaceAll("\\d", "");
                }
            } else if ((word >= 'A' && word <= 'Z') || (word >= 'a' && word <= 'z') ||
                    (word >= '0' && word <= '9') || (word == '*')) {
                // 英文字母、数字、星号
                groupedSyllables[i] = new String[]{
                        String.valueOf(chars[i])
                };
            } else {
                groupedSyllables[i] = new String[]{
                        String.valueOf(chars[i])
                };
            }
        }
        // Uses only each character's first reading, so no combinations are built.
        return joinWithIndex(groupedSyllables);
    }

    public Set<String> toInitialVariants(String input) {
        char[] chars = input.toCharArray();
        String[][] groupedSyllables = new String[input.length()][];
        for (int i = 0; i < chars.length; i++) {
            char word = chars[i];
            if (String.valueOf(word).matches("[\\u4E00-\\u9FA5]+")) {
                // 多音字
                String[] pinyins = readingsOf(word);
                groupedSyllables[i] = new String[pinyins.length];
                for (int j = 0; j < pinyins.length; j++) {
                    // Keeps the first letter of each reading; readings that share a first letter
                    // collapse in the set.
                    groupedSyllables[i][j] = pinyins[j].substring(0, 1);
                }
            } else if ((word >= 'A' && word <= 'Z') || (word >= 'a' && word <= 'z') ||
                    (word >= '0' && word <= '9') || (word == '*')) {
                // 英文字母、数字、星号
                groupedSyllables[i] = new String[]{
                        String.valueOf(chars[i])
                };
            } else {
                groupedSyllables[i] = new String[]{
                        String.valueOf(chars[i])
                };
            }
        }
        String[] combinedStrs = cartesianProduct(groupedSyllables);
        return toHashSet(combinedStrs);
    }

    public String toInitials(String input) {
        char[] chars = input.toCharArray();
        String[][] groupedSyllables = new String[input.length()][];
        for (int i = 0; i < chars.length; i++) {
            char word = chars[i];
            if (String.valueOf(word).matches("[\\u4E00-\\u9FA5]+")) {
                // 多音字
                String[] pinyins = readingsOf(word);
                groupedSyllables[i] = new String[pinyins.length];
                for (int j = 0; j < pinyins.length; j++) {
                    groupedSyllables[i][j] = pinyins[j].substring(0, 1);
                }
            } else if ((word >= 'A' && word <= 'Z') || (word >= 'a' && word <= 'z') ||
                    (word >= '0' && word <= '9') || (word == '*')) {
                // 英文字母、数字、星号
                groupedSyllables[i] = new String[]{
                        String.valueOf(chars[i])
                };
            } else {
                groupedSyllables[i] = new String[]{
                        String.valueOf(chars[i])
                };
            }
        }
        // Concatenates each character's first initial into one string, not a set.
        return joinSyllables(groupedSyllables);
    }

    public String joinSyllables(String[][] syllables) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < syllables.length; i++) {
            // Takes index 0 of every group; groups built by the conversion methods hold at least
            // one entry.
            sb.append(syllables[i][0]);
        }
        return sb.toString();
    }

    // 拼接每个字的首个读音，并记录拼接结果中每个位置对应的原字下标
    public Pair<String, HashMap<Integer, Integer>> joinWithIndex(String[][] syllables) {
        StringBuilder sb = new StringBuilder();
        HashMap<Integer, Integer> map = new HashMap<>();
        int idx = 0;
        for (int i = 0; i < syllables.length; i++) {
            String str = syllables[i][0];
            sb.append(str);
            // idx counts positions in the joined string across groups. Groups "ab" and "c" give
            // "abc", with positions 0 and 1 mapped to 0 and position 2 mapped to 1.
            for (int j = 0; j < str.length(); j++, idx++) {
                map.put(idx, i);
            }
        }
        return new Pair<>(sb.toString(), map);
    }

    private String[] cartesianProduct(String[][] groupedSyllables) {
        int totalResults = 1;
        for (int i = 0; i < groupedSyllables.length; i++) {
            // Group sizes 2, 1 and 2 give 4 combined strings.
            totalResults *= groupedSyllables[i].length;
        }

        String[] combinedStrs = new String[totalResults];
        for (int i = 0; i < totalResults; i++) {
            String combinedStr = "";
            int schema = 1;
            for (int j = 0; j < groupedSyllables.length; j++) {
                schema *= groupedSyllables[j].length;
                // Index i is read as a mixed-radix number with the first group most significant;
                // totalResults / schema is how many results share one choice for group j. With
                // sizes 2, 1, 2 and i = 3: group 0 takes 3 / 2 % 2 = 1, group 1 takes 3 / 2 % 1 =
                // 0, and group 2 takes 3 / 1 % 2 = 1.
                int idx = (i / (totalResults / schema)) % groupedSyllables[j].length;
                combinedStr += groupedSyllables[j][idx];
            }
            combinedStrs[i] = combinedStr;
        }

        return combinedStrs;
    }

    /**
     * The character's readings. The table marks a character without one as "none0"; such a
     * character, like one the table lacks, stands for itself, so that no group is empty.
     */
    private static String[] readingsOf(char word) {
        List<String> readings = new ArrayList<>();
        for (String pinyin : PinyinDictionary.getPinyins(word)) {
            if (!pinyin.startsWith("none")) {
                readings.add(pinyin);
            }
        }
        if (readings.isEmpty()) {
            readings.add(String.valueOf(word));
        }
        return readings.toArray(new String[0]);
    }

    public static <T> Set<T> toHashSet(T[] array) {
        // Duplicate combinations collapse here, and the set has no defined order.
        return new HashSet<T>(Arrays.asList(array));
    }
}

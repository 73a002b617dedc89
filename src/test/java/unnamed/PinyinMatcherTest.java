package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Matching rules: text, full pinyin of any reading, initials, and characters the table has no reading for. */
public class PinyinMatcherTest {
    private final PinyinMatcher matcher = new PinyinMatcher();

    @Test
    public void polyphonesMatchUnderEachReading() {
        // 重 reads zhong4 and chong2; 行 reads xing2 and hang2, among others.
        assertArrayEquals(new int[]{0, 1}, matcher.match("重庆", "chongqing"));
        assertArrayEquals(new int[]{0, 1}, matcher.match("重庆", "zhongq"));
        assertArrayEquals(new int[]{2, 3}, matcher.match("工商银行", "yinhang"));
        assertArrayEquals(new int[]{1, 1}, matcher.match("银行", "xing"));
        assertArrayEquals(new int[]{3, 6}, matcher.match("Go Maps", "MAPS"));
        assertNull(matcher.match("重庆", "beijing"));
    }

    @Test
    public void initialsMatchConsecutiveCharacters() {
        assertArrayEquals(new int[]{0, 1}, matcher.match("中国移动", "zg"));
        assertArrayEquals(new int[]{2, 3}, matcher.match("中国移动", "YD"));
        assertArrayEquals(new int[]{0, 1}, matcher.match("重庆", "cq"));
        assertNull(matcher.match("中国移动", "zd"));
    }

    @Test
    public void charactersWithoutReadingStandForThemselves() {
        // U+4E06 is in the table as "none0": no reading.
        String name = "\u4E06中";
        PinyinConverter converter = new PinyinConverter();
        assertEquals("\u4E06z", converter.toInitials(name));
        assertTrue(converter.toPinyinVariants(name).contains("\u4E06zhong"));
        assertEquals("\u4E06zhong", converter.toPinyinWithIndex(name).first);
        assertArrayEquals(new int[]{1, 1}, matcher.match(name, "zhong"));
        assertNull(matcher.match(name, "none"));
    }
}

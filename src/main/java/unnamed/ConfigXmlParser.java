package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a news default-config asset, written like a SharedPreferences file:
 * {@code <map><string name="channels">…</string><int name="k" value="1"/><boolean name="b" value="true"/></map>}
 * (also long and float). Each entry becomes one value under its name.
 */
class ConfigXmlParser {

    static Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        Map<String, Object> map = new HashMap<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || "map".equals(parser.getName())) {
                continue;
            }
            String tag = parser.getName();
            String name = parser.getAttributeValue(null, "name");
            String value = parser.getAttributeValue(null, "value");
            switch (tag) {
                case "string":
                    map.put(name, parser.nextText());
                    break;
                case "int":
                    map.put(name, Integer.parseInt(value));
                    break;
                case "long":
                    map.put(name, Long.parseLong(value));
                    break;
                case "float":
                    map.put(name, Float.parseFloat(value));
                    break;
                case "boolean":
                    map.put(name, Boolean.parseBoolean(value));
                    break;
                default:
                    throw new XmlPullParserException("Unknown entry <" + tag + "> in news config");
            }
        }
        return map;
    }
}

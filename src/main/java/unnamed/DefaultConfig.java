/*
 * Fills the in-memory config maps from bundled XML assets, one asset per API name from
 * ConfigType.apis(), each time clearAll runs after the base clearAll.
 */
package unnamed;

import android.content.Context;

import com.dalrira.news.config.Config;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

class DefaultConfig extends Config {

    DefaultConfig(Context context) {
        super(context);
    }

    @Override
    public boolean clearAll() {
        super.clearAll();
        String[] types = Config.ConfigType.apis();
        BufferedInputStream inputStream = null;
        // Asset names are the default-config prefix plus the API name plus ".xml". A failure to
        // open or parse one type is logged and skipped, the loop moves on to the next type, and
        // clearAll still returns true.
        for(final String typeName : types) {
            try {
                inputStream = new BufferedInputStream(context.getAssets()
                        .open("com.dalrira.news.assets.config_default_" + typeName + ".xml"));
                Map<String, Object> map = ConfigXmlParser.parse(inputStream);
                Map<String, Object> map1 = getOrCreateMap(typeName);
                // The parsed entries overwrite same-named keys in that type's map and leave its
                // other keys in place.
                map1.putAll(map);
            } catch(XmlPullParserException | IOException e2) {
                NewsLogger.error("DefaultConfig", "getSharedPreferences failed type: " + typeName, new Object[0]);
                e2.printStackTrace();
            } finally {
                Closer.closeQuietly(inputStream);
            }
        }
        return true;
    }

}

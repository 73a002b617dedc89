/*
 * Builds query parameters for the content API. It keeps a base map of publisher ID, key and user
 * ID that fillDefaults refreshes from the config. buildParams returns a copy with a locale added,
 * so adding the locale never changes the base map.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class RequestParamsBuilder
{
    private Context context;
    private Map<String, String> params = new HashMap<>();
    
    RequestParamsBuilder(Context ctx)
    {
        context = ctx;
        
        fillDefaults();
    }
    
    void fillDefaults()
    {
        putParam(params, "publisherId", CelltickConfig.publisherId);
        putParam(params, "key", CelltickConfig.apiKey);
        putParam(params, "userId", UidKeeper2.getUid(context));
    }
    
    Map<String, String> buildParams()
    {
        Map<String, String> copied = new HashMap<>();
        copied.putAll(params);
        
        // set locale
        putParam(copied, "locale", Locale.getDefault());
        // putParam turns the default Locale into its string form, e.g. en_US; a non-empty value in
        // this debug system property replaces it.
        String locale = android.os.SystemProperties.get("debug.qiku.newssdk.locale", "");
        if( !TextUtils.isEmpty(locale) ) {
            putParam(copied, "locale", locale);
        }
        
        return copied;
    }
    
    private void putParam(Map<String, String> map, String k, Object v)
    {
        map.put(k, String.valueOf(v));
    }
}

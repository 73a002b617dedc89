/*
 * Looks up card text from the cloud resource provider first and falls back to packaged string
 * resources when the cloud value is missing; subtitles have no fallback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.cardmanager.config.CloudResourceManager;

public class CompositeStringProvider implements StringProvider  {
    private StringProvider primaryProvider;
    private StringProvider fallbackProvider;

    public CompositeStringProvider(Context context){
        primaryProvider = CloudResourceManager.getInstance(context);
        fallbackProvider = new ResourceStringProvider(context);
    }
    @Override
    public String getTitle(int cardId) {
        String value = primaryProvider.getTitle(cardId);
        // TextUtils.isEmpty treats null and "" alike, so either one sends the lookup to the
        // resource provider.
        if (!TextUtils.isEmpty(value)){
            return value;
        }else {
            return fallbackProvider.getTitle(cardId);
        }
    }

    @Override
    public String getSubtitle(int cardId) {
        String value = primaryProvider.getSubtitle(cardId);
        if (!TextUtils.isEmpty(value)){
            return value;
        }
        // Subtitles come only from the primary provider: an empty or missing cloud value returns
        // null instead of consulting the resource provider.
        return null;
    }

    @Override
    public String getDescription(int cardId) {
        String value = primaryProvider.getDescription(cardId);
        if (!TextUtils.isEmpty(value)){
            return value;
        }else {
            return fallbackProvider.getDescription(cardId);
        }
    }
}

/*
 * Supplies card titles and descriptions from packaged string resources whose ids CardType gives
 * for each card; a resource id of 0 or less yields null, and subtitles are always null.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public class ResourceStringProvider implements StringProvider{
    private Context context;

    ResourceStringProvider(Context context){
        this.context = context;
    }
    @Override
    public String getTitle(int cardId) {
        int resId = CardType.getDefTitleResId(cardId);
        String value = null;
        if (resId > 0) {
            Resources res = context.getResources();
            // getString throws if a positive id does not name a string resource.
            value = res.getString(resId);
        }
        return value;
    }

    @Override
    public String getSubtitle(int cardId) {
        return null;
    }

    @Override
    public String getDescription(int cardId) {
        int resId = CardType.getDefOptResId(cardId);
        String value = null;
        if (resId > 0) {
            Resources res = context.getResources();
            value = res.getString(resId);
        }

        return value;
    }
}

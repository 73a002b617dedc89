/*
 * Holds one NativeViewBinder, built on first use, that maps the native ad layout's view ids; it is
 * shared through a holder-class singleton.
 */
package unnamed;

import com.norrinix.loader.NativeViewBinder;
import com.dalrira.news.R;

public class ReaperViewBinder {

    private NativeViewBinder binder;

    public static ReaperViewBinder getInstance() {
        return SingletonHolder.instance;
    }

    private ReaperViewBinder() {
    }

    /**
     * The first call builds the binder from the native ad layout and its view ids; later calls
     * return that same instance.
     */
    public NativeViewBinder getBinder() {
        if (binder == null) {
            binder = new NativeViewBinder.Builder(R.layout.qk_news_sdk_item_ad_native_reaper)
                    .setIconId(R.id.ad_icon)
                    .setIconImageId(R.id.ad_icon_image)
                    .setTitleId(R.id.ad_title)
                    .setChoicesIconId(R.id.ad_source)
                    .setImageId(R.id.ad_image)
                    .setMediaId(R.id.ad_media)
                    .setSocialContextId(R.id.native_ad_social_context)
                    .setCallToActionId(R.id.ad_call_to_action)
                    .setAdFlagId(R.id.ad_flag)
                    .build();
        }
        return binder;
    }

    /**
     * The holder class is initialised only when getInstance first touches it, so the instance is
     * created lazily and once under JVM class-initialisation rules.
     */
    static class SingletonHolder {

        private static ReaperViewBinder instance = new ReaperViewBinder();
    }
}

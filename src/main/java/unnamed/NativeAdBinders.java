/*
 * Builds and caches two NativeViewBinder descriptions that map native ad fields onto view ids in
 * two layouts. Each getter creates its binder on the first call and returns that same instance
 * afterwards. Because it extends ReaperImpl, each instance also fetches the ad API when
 * constructed and inherits loadNativeAd, which takes one of these binders.
 */
package unnamed;

import com.norrinix.loader.NativeViewBinder;
import com.dalrira.cardhostsdk.R;

public class NativeAdBinders extends ReaperImpl {

    private NativeViewBinder nativeAdBinder;
    private NativeViewBinder cleanUpNativeAdBinder;
    private String slotId;

    /**
     * The ad slot whose ad these binders lay out.
     */
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public NativeViewBinder getNativeAdLayoutBinder() {
        if (nativeAdBinder == null) {
            // The short layout binds only the icon, icon image, title and ad flag, using ids that
            // the fuller layout below also uses.
            nativeAdBinder = new NativeViewBinder.Builder(R.layout.native_ad_layout)
                    .setIconId(R.id.native_ad_icon)
                    .setIconImageId(R.id.native_ad_icon_image)
                    .setTitleId(R.id.native_ad_title)
                    .setAdFlagId(R.id.ad_flag)
                    .build();
        }
        return nativeAdBinder;
    }

    public NativeViewBinder getCleanUpNativeAdBinder() {
        if (cleanUpNativeAdBinder == null) {
            // Besides the fields above, this layout binds social context, call to action, choices
            // icon, media and image, and uses ad_tips rather than ad_flag as its ad flag view.
            cleanUpNativeAdBinder = new NativeViewBinder.Builder(R.layout.clean_up_native_ad_layout)
                    .setIconId(R.id.native_ad_icon)
                    .setIconImageId(R.id.native_ad_icon_image)
                    .setTitleId(R.id.native_ad_title)
                    .setSocialContextId(R.id.native_ad_social_context)
                    .setCallToActionId(R.id.native_ad_call_to_action)
                    .setChoicesIconId(R.id.ad_choices_container)
                    .setMediaId(R.id.native_ad_media)
                    .setImageId(R.id.native_ad_image)
                    .setAdFlagId(R.id.ad_tips)
                    .build();
        }
        return cleanUpNativeAdBinder;
    }
}

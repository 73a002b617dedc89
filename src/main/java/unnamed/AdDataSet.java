/*
 * Picks the card items that can carry ads and requests one native ad per distinct mid, then
 * renders each loaded ad into every picked item with that mid and reports fill, show and click
 * statistics. Loading waits on CardModel.UpdateAlertFlag.isUpdateAlertShown(): until it returns
 * true, a call only marks the set pending and parks it in the static held set, and loadHeldAds
 * later replays those calls. Each load rebuilds adItems and adMids under the instance lock and
 * scans items under the items lock that CardDataSet uses for every list access. Loading also stops
 * early unless NoviceGuard.isNoviceRestricted returns true or debug logging is on.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.loader.listener.NativeAdListener;
import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class AdDataSet<T extends RotatingCardData> extends CardDataSet<T> {

    /**
     * Items chosen by the latest load; the ad callbacks scan this list to find which items receive
     * a loaded ad.
     */
    private List<RotatingCardData> adItems = new ArrayList<>();
    /**
     * A set, so two items sharing a mid cause only one request; the callback for that mid then
     * fills both items.
     */
    private HashSet<Integer> adMids = new HashSet<>();
    /**
     * True while a load is parked in held; a later load that gets past the update-alert check
     * resets it, and loadHeldAds skips sets whose flag is false.
     */
    private boolean pending = false;
    /**
     * Created on the first load that reaches the request step and reused by later loads and by the
     * callbacks for its layout binder.
     */
    private NativeAdBinders adRequester = null;
    /** The data sets whose loadAds waited for the update alert's turn (see loadHeldAds). */
    private static final HashSet<AdDataSet<?>> held = new HashSet<>();

    protected AdDataSet(int columnCount, int defaultSize, int maxSize) {
        super(columnCount, defaultSize, maxSize);
    }

    /**
     * Called once the update alert's turn has ended: each data set whose loadAds was held loads
     * its ads now.
     */
    public static void loadHeldAds() {
        // The snapshot is taken and held cleared under the held lock, and loads run after that
        // lock is released. loadAds takes this set's lock and then held, so calling it while still
        // holding held would take the two locks in the opposite order. For an AsyncAdDataSet,
        // set.loadAds dispatches to the overriding method and posts the load again.
        List<AdDataSet<?>> sets;
        synchronized (held) {
            sets = new ArrayList<>(held);
            held.clear();
        }
        for (AdDataSet<?> set : sets) {
            if (set.pending) {
                set.loadAds();
            }
        }
    }

    /**
     * The whole method runs under this set's lock, so two loads of the same set cannot interleave
     * clearing and refilling adItems and adMids.
     */
    protected void loadAds() {
        synchronized (this) {
            if (!CardModel.UpdateAlertFlag.isUpdateAlertShown()) {
                // Returns before clearing, so earlier ad lists stay untouched until the update
                // alert has been shown. loadHeldAds loads this set then.
                pending = true;
                synchronized (held) {
                    held.add(this);
                }
                return;
            }
            // Clearing drops the previous selection, so an item keeps no place in adItems unless
            // this scan picks it again.
            pending = false;
            adItems.clear();
            adMids.clear();

            boolean hasGrownUp = NoviceGuard.isNoviceRestricted(HostUtils.getAppContext());
            Logger3.debug("Card", "original hasGrownUp = " + hasGrownUp);
            // debug builds always load ads
            hasGrownUp = hasGrownUp || Logger3.isDebugEnabled();
            Logger3.debug("Card", "after hasGrownUp = " + hasGrownUp);
            // Returning here leaves adItems and adMids empty, so no requests go out and later
            // callbacks for older requests find no items.
            if (!hasGrownUp) {
                return;
            }

            RotatingCardData adItem;
            // Unavailable items are reset and skipped, and available items whose working flag is
            // false are collected. Example: A (mid 7), B (mid 7) and C (mid 9, working) give
            // adItems [A, B] and adMids {7}, so there is one request.
            synchronized (items) {
                for (T data : items) {
                    if (!data.isAvailable()) {
                        data.reset();
                        continue;
                    }
                    if (!data.working) {
                        adItem = data;
                        adItems.add(adItem);
                        adMids.add(adItem.getMid());
                    }
                }
            }
            if (Logger3.isDebugEnabled() && adMids != null) {
                Logger3.debug("Card", "mMids.size: " + adMids.size());
            }

            if (adRequester == null) {
                adRequester = new NativeAdBinders();
            }

            // Each mid gets a reportPV call and then a request. The catch prints the error and
            // moves on to the next mid, so one failing request does not stop the rest.
            for (final Integer mid : adMids) {
                try {
                    Logger3.debug("DataSetWithAdvCust", "request abroad adv mid = " + mid);
                    ReaperInitHelper.getInstance().getReaper().getApi().reportPV(String.valueOf(mid));
                    adRequester.loadNativeAd(null, adRequester.getNativeAdLayoutBinder(), String.valueOf(mid),
                            false, 15000L, new NativeAdListener() {
                                @Override
                                public void onAdLoaded(View view) {
                                    Logger3.debug("DataSetWithAdvCust", "get nativeAd onAdLoaded.");

                                }

                                @Override
                                public void onAdLoadedNative(NativeAdCallBack nativeAdCallBack) {
                                    // The loaded ad is passed to NativeAdManager before any item
                                    // is filled.
                                    NativeAdManager.getInstance().replaceNativeAd(nativeAdCallBack);
                                    // Every picked item with the matching mid gets its own freshly
                                    // inflated container, as long as
                                    // nativeAdCallBack.isNativeAdLoaded() is true.
                                    for(final RotatingCardData item : adItems) {
                                        if (item.getMid() == mid && nativeAdCallBack.isNativeAdLoaded()) {
                                            Logger3.debug("DataSetWithAdvCust", "get nativeAd NativeAdLoaded start");
                                            AdStatReporter.reportAdFill(HostUtils.getAppContext(), String.valueOf(mid), "5", null);
                                            // Inflates R.layout.shortcut from the application
                                            // context with a null root, so the view is not
                                            // attached to any parent here.
                                            item.container = (ViewGroup) ((LayoutInflater) HostUtils.
                                                    getAppContext().
                                                    getSystemService("layout_inflater")).
                                                    inflate(R.layout.shortcut, null, false);
                                            // The inflated layout is emptied before showNativeAd
                                            // fills it. onAdShown and the show report follow only
                                            // after the ad has been placed.
                                            item.container.removeAllViews();
                                            nativeAdCallBack.showNativeAd(item.container,
                                                    adRequester.getNativeAdLayoutBinder());
                                            item.onAdShown();
                                            AdStatReporter.reportAdShow(HostUtils.getAppContext(), String.valueOf(mid), "5", null);
                                            Logger3.debug("DataSetWithAdvCust", "get nativeAd NativeAdLoaded end");
                                        }
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(String message) {
                                    Logger3.debug("DataSetWithAdvCust", "get nativeAd fail...s = " + message);

                                }

                                @Override
                                public void onAdLeftApplication() {
                                    Logger3.debug("DataSetWithAdvCust", "onAdLeftApplication");

                                }

                                @Override
                                public void onAdOpened() {
                                    Logger3.debug("DataSetWithAdvCust", "onAdOpened");

                                }

                                @Override
                                public void onAdClosed() {
                                    Logger3.debug("DataSetWithAdvCust", "onAdClosed");
                                }

                                @Override
                                public void onAdClicked() {
                                    Logger3.debug("DataSetWithAdvCust", "onAdClicked");
                                    // Clicks are reported with the same mid and fixed code as the
                                    // fill and show reports.
                                    AdStatReporter.reportAdClick(HostUtils.getAppContext(), String.valueOf(mid), "5", null);
                                }

                                @Override
                                public void onAdImpression() {
                                    Logger3.debug("DataSetWithAdvCust", "onAdImpression");
                                }

                            }
                    );
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}

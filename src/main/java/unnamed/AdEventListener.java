/*
 * Callback contract for ad events on one feed item: exposure, click, long click, display at a list
 * position, a generic action with an extra Bundle, and dismissal.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalrira.news.model.FeedData;

public interface AdEventListener {

    void onAdExposed(Context context, FeedData feedData);

    void onAdClicked(Context context, FeedData feedData, View adView);

    void onAdItemShown(Context context, FeedData feedData, View adView, int position);

    void onAdAction(Context context, FeedData feedData, View adView, int position, int action, Bundle ext);

    void onAdDismissed(Context context, FeedData feedData);

    void onAdLongClicked(Context context, FeedData feedData, View adView);

}

/*
 * Open strategy whose onOpen does nothing, the default handler in ResourceFactory.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.dalrira.news.model.FeedData;

public class NoOpOpenStrategy implements OpenStrategy {

    @Override
    public void onOpen(Context context, FeedData data, Bundle bodyBundle) {
    }

}

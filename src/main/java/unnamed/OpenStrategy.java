package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.dalrira.news.model.FeedData;

/**
 * 打开策略
 */
public interface OpenStrategy
{

    /**
     * 去处理打开
     *
     * @param ctx  the context
     * @param data 所需打开的Feed
     */
    void onOpen(Context ctx, FeedData data, Bundle bundle);
}

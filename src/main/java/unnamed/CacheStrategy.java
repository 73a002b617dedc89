/*
 * Contract for loading, saving and flushing feed lists cached per type string.
 */
package unnamed;

import com.dalrira.news.model.FeedData;

import java.util.List;

public interface CacheStrategy {

    List<FeedData> loadCache(String type, int count);

    void saveCache(String type, List<FeedData> datas, boolean fromCache);

    void flush();

}

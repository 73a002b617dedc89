/*
 * Serves the category list from a single shared instance in three tiers: the in-memory list, then
 * JSON kept in private preferences, then a network request. init must run before any load, because
 * every path uses the context, HTTP client and parameter store that it sets. A fetched list that
 * differs from the in-memory one replaces it and is written to preferences with a timestamp, so
 * later loads can be served locally. refreshCategories forces a fetch on the IO scheduler and only
 * prints failures.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrira.news.allinone.AllInOneApi;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class CategoryManager {
    private WeakReference<Context> contextRef;
    private CategoryList categories;
    private HttpClient retrofitBuilder;
    private RequestParams2 configStore;

    private CategoryManager() {

    }

    public static CategoryManager getInstance() {
        return CategoryManager.SingletonHolder.instance;
    }

    public void init(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.retrofitBuilder = new HttpClient();
        this.configStore = new RequestParams2(contextRef.get());
    }

    public Flowable<CategoryList> loadCategories() {
        // Only a network fetch fills this field. A preferences hit does not, so until a fetch
        // succeeds each call re-reads and re-parses the stored JSON.
        if (categories != null) {
            return Flowable.just(categories);
        }

        return loadCachedOrNetwork();
    }

    private Flowable<CategoryList> loadCachedOrNetwork() {
        CategoryList cached = readCachedCategories();
        if (cached == null) {
            return fetchCategories();
        }

        return Flowable.just(readCachedCategories());
    }

    /**
     * Emitted values are ignored because the caching happens in doOnNext. Hold the returned
     * Disposable to cancel the request.
     */
    public Disposable refreshCategories() {
        return fetchCategories()
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private CategoryList readCachedCategories() {
        SharedPreferences preferences = contextRef.get().getSharedPreferences(
                "com.dalrira.news.prefer.config_categories", Context.MODE_PRIVATE);
        String json = preferences.getString("categories", "");
        return JsonHelper.INSTANCE.fromJson(json, CategoryList.class);
    }


    private void saveCategories(CategoryList categories) {
        SharedPreferences.Editor editor = contextRef.get().getSharedPreferences(
                "com.dalrira.news.prefer.config_categories", Context.MODE_PRIVATE).edit();
        editor.putString("categories", JsonHelper.INSTANCE.toJson(categories)).apply();
        editor.putLong("timestamp", System.currentTimeMillis()).apply();
    }

    private Flowable<CategoryList> fetchCategories() {
        return retrofitBuilder.create(AllInOneApi.class, InfoFlowConfig.baseUrl)
                .getCategories(configStore.buildQueryParams(), UidKeeper2.getUid(contextRef.get()))
                .doOnNext(new Consumer<CategoryList>() {
                    @Override
                    public void accept(CategoryList categoryList) throws Exception {
                        // Skips the preferences write when the fetched list equals the held one.
                        if (ObjectUtils.equal(categories, categoryList)) {
                            return;
                        }

                        categories = categoryList;
                        saveCategories(categoryList);
                    }
                });
    }

    /**
     * The instance is built when getInstance first touches this holder, and class initialisation
     * makes that happen once.
     */
    static final class SingletonHolder {
        private static CategoryManager instance = new CategoryManager();
    }

}

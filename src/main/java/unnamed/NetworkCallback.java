package unnamed;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when a network task is
 * completed.
 *
 * @param <Raw> the raw object type
 * @param <T>   the returned data type
 */
public interface NetworkCallback<Raw, T>
{
    /**
     * Invoked when the data is fetched successfully.
     *
     * @param size the result size
     * @param more the more flag
     * @param raw  the raw object data
     * @param data the returned data
     */
    void onResult(int size,boolean more,Raw raw, List<T> data);

    /**
     * Invoked when an error occurs
     *
     * @param error the error code
     * @param cause the throwable
     */
    void onFailure(int error, Throwable cause);

    /**
     * 加载页面
     */
    void onPageLoaded(int size,int startNo,boolean more,Raw raw,List<T> data);

    /**
     * 网络错误
     * @param error the error code
     * @param cause the throwable
     */
    void onNetworkError(int size,int error, Throwable cause);
}

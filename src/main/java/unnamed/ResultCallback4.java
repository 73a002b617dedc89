/*
 * Wraps Retrofit's Callback so that an Exception from handleResponse is passed on to
 * handleFailure, and one from handleFailure is printed and dropped.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResultCallback4<T> implements Callback<T> {

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        try {
            handleResponse(call, response);
        } catch (Exception e) {
            e.printStackTrace();
            // handleFailure therefore also receives errors thrown while processing a response, not
            // only call failures.
            onFailure(call, e);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        try {
            handleFailure(call, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void handleResponse(Call<T> call, Response<T> response);

    public abstract void handleFailure(Call<T> call, Throwable t);
}

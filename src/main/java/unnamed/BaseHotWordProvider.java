/*
 * Abstract CardUpdater that, given a non-null Context, wires a CommercialHotwordProvider to a
 * HotwordSourceImpl with one shared Gson, and on reset() has that provider fetch remote data.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;

public abstract class BaseHotWordProvider implements CardUpdater {

    protected Context context;
    protected HotWordFilter provider;

    public BaseHotWordProvider(Context context) {
        // Checked before initProvider, which hands the context to HotwordSourceImpl.
        if(null == context){
            throw new IllegalArgumentException();
        }
        this.context = context;
        initProvider();
    }

    private void initProvider() {
        final Gson gson = new Gson();
        provider = new CommercialHotwordProvider(new HotwordSourceImpl(context, gson), gson);
    }

    @Override
    public void reset() {
        Logger3.debug("BaseHotWord", "onConfigPushReceived() called");
        // Always passes true. The value is forwarded as the flag for fetchRemoteData.
        provider.setEnabled(true);
    }
}

/*
 * Card provider that owns a news SDK instance: onEnabled creates it and onDisabled destroys it.
 * Both tasks run on one background thread, so they execute in call order and never touch the
 * newsProvider field at the same time. onUpdate does not use the SDK; it only pushes an empty JSON
 * array to the card.
 */
package com.dalrira.cardmanager.newsprovider;

import android.content.Context;

import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.Logger3;
import unnamed.NewsConfig;
import unnamed.SystemUtils;

public class NewsProvider extends CardProvider {
    /**
     * Fully qualified because its simple name matches this class.
     */
    private com.dalrira.news.provider.NewsProvider newsProvider;
    /**
     * One thread per provider instance; submitted tasks run one at a time in submission order.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void onUpdate(Context context, CardManager cardManager, int cardType) {
        cardManager.updateCard(context, cardType, "[]");
    }

    @Override
    public void onEnabled(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                initNewsProvider(context);
                log("onEnabled");
            }
        });
    }

    @Override
    public void onDisabled(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (newsProvider != null) {
                    newsProvider.destroy();
                    newsProvider = null;
                }
                log("onDisabled");
            }
        });
    }

    @Override
    public void onNotify(Context context, String s) {

    }

    private void initNewsProvider(Context context) {
        // A repeated onEnabled keeps the existing instance instead of building a second one.
        if (newsProvider != null)
            return;

        NewsConfig newsConfig = new NewsConfig.Builder(context)
                .setChannel(SystemUtils.getChannelName(context))
                .addAdMid("47")
                .setNewsMidId("")
                .setDebug(false)
                .setAutoPlay(false)
                .build();

        newsProvider = new com.dalrira.news.provider.NewsProvider(newsConfig);
    }

    /**
     * With no args, String.format returns the text unchanged unless it contains a % sign.
     */
    private static void log(String format, Object... args) {
        Logger3.debug("NewsProvider", String.format(format, args));
    }
}

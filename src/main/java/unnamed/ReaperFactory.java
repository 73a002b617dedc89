package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReaperFactory {
    public static NewsConfig createConfig(final Context context) {
        String packageName = context.getPackageName();
        final String packageName2 = packageName;
        return new NewsConfig.Builder(context).setCacheDuration(500000L).setChannel(SystemUtils.getChannelName(context)).setNewsSource(packageName).setShowPageTitle(true).setDebugEnabled(Logger3.isDebugEnabled()).setExtraEnabled(false).setPageRequestLimit(Integer.MAX_VALUE).setAutoPlay(false).setShowAd(false).setAutoLoad(true).setPageRequestLimit(100).setNewsMid("3").setAdRequestCallback(new BundleMatcher() {
            @Override
            public boolean accepts(Bundle bundle) {
                Intent intent = new Intent("com.dalrira.cardmanager2.WebViewActivity");
                intent.putExtras(bundle);
                intent.setPackage(packageName2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                HostUtils.startIntentSafely(HostUtils.getAppContext(), intent);
                return true;
            }

            @Override
            public boolean rejects(Bundle bundle) {
                return false;
            }
        }).addKeyword("1487").addKeyword("1492").setAdTimeout(3.0f).putExtra("reaper_supplier", new Provider<Object>() {
            @Override
            public Object get() {
                try {
                    return ReaperInitHelper.getInstance().getReaper().getClient();
                } catch (Exception e) {
                    return null;
                }
            }
        }).setRefreshTime(0L).build();
    }
}

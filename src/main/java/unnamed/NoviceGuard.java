package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 客户端新手守卫.
 */
public class NoviceGuard {
    /**
     * 宽限期：72小时。
     */
    private static long graceMillis = 72 * 60 * 60 * 1000L; //ms

    /**
     * AES加密时间信息（以content作为加密密钥）
     */
    private static String encryptTimestamp(String content, long time) {
        String time1 = String.valueOf(time);
        return CryptoUtils.aesCrypt(time1, content, 1);
    }

    /**
     * 判断当前用户是否已不是新手用户。
     * 尚未毕业时，会在后台校验网络时间以更新毕业情况。
     *
     * @param context context
     * @return true：已毕业（非新手）；false：新手用户。
     */
    public static boolean isNoviceRestricted(Context context) {
        if (context == null) {
            return false;
        }

        Context ctx = context.getApplicationContext();

        if (isGrownUp(ctx)) { // 已经毕业
            return true;
        }

        if (hasNewLogSystem(ctx)) { // 新版本，有集成了日志系统，利用系统提供的接口获取是否为新手用户
            try {
                int result = Settings.Secure.getInt(ctx.getContentResolver(), "at_closed", 0);
                if (result != 0) {// 不是新手用户
                    markGrownUp(ctx);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // 使用时间判断此用户是否为新手用户
            verifyNetworkTime(ctx);
        }
        return false;
    }

    /**
     * 读取加密保存的首次启动时间；没有或无效时以网络时间写入并返回网络时间。
     */
    private static long resolveFirstLaunchTime(Context context, long netTime) {
        SharedPreferences preferences = context.getSharedPreferences("novice_config", Context.MODE_PRIVATE);

        String content = preferences.getString("lastTime", null);

        long firstLaunchTime = netTime; // 首次启动本APP的时间

        SharedPreferences.Editor editor;
        String encryptContent = CryptoUtils.md5Iterated(context.getPackageName(), 2);

        if (TextUtils.isEmpty(content)) { // 首安装，第一次启动应用程序
            editor = preferences.edit();
            String cryptedContent = encryptTimestamp(encryptContent, netTime);
            if (TextUtils.isEmpty(cryptedContent)) {
                return 0;
            }
            editor.putString("lastTime", cryptedContent);
            editor.apply(); // 执行异步提交
        } else {
            content = CryptoUtils.aesCrypt(content, encryptContent, 2);
            if (TextUtils.isEmpty(content)) { // AES解密发生错误
                editor = preferences.edit();
                String cryptedContent = encryptTimestamp(encryptContent, netTime);
                if (TextUtils.isEmpty(cryptedContent)) {
                    return 0;
                }
                editor.putString("lastTime", cryptedContent);
                editor.apply();
            } else {
                try {
                    firstLaunchTime = Long.valueOf(content);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    firstLaunchTime = 0;
                }
                if (firstLaunchTime < 1499136225000L) { // 首次启动时间低于了限定的最小时间，需要重新写入
                    editor = preferences.edit();
                    String cryptedContent = encryptTimestamp(encryptContent, netTime);
                    if (TextUtils.isEmpty(cryptedContent)) {
                        return 0;
                    }
                    editor.putString("lastTime", cryptedContent);
                    editor.apply();
                    firstLaunchTime = netTime;
                }
            }
        }
        return firstLaunchTime;
    }

    /**
     * 验证网络时间，以更新新手用户毕业情况。
     */
    private static void verifyNetworkTime(final Context context) {
        if (isGrownUp(context)) { // 已经毕业，不再进入获取网络时间过程
            return;
        }

        if (hasNewLogSystem(context)) { // 新版本，已集成了日志系统
            return;
        }

        NtpTask ntpTask = new NtpTask(new NtpCallback() {
            @Override
            public void onNtpTime(long time) {
                if (time < 1499136225000L) {
                    // 时间无效。
                    return;
                }
                long firstLaunchTime = resolveFirstLaunchTime(context, time);

                if (firstLaunchTime + NoviceGuard.graceMillis <= time) {
                    markGrownUp(context);
                }
            }
        });
        ntpTask.execute();
    }

    /**
     * 标志当前应用为新手应用，已毕业，以后不再进行新手应用判断。
     *
     * @param context application context
     */
    private static void markGrownUp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("novice_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String content = CryptoUtils.md5Iterated(context.getPackageName(), 3);
        editor.putString("hasGrownUp", content);
        editor.apply();
    }

    private static boolean isGrownUp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("novice_config", Context.MODE_PRIVATE);
        String content = preferences.getString("hasGrownUp", null);
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String encryptContent = CryptoUtils.md5Iterated(context.getPackageName(), 3);
        return TextUtils.equals(encryptContent, content);
    }

    private static boolean hasNewLogSystem(Context context) {
        boolean ret = true;
        int ver = SystemPropertiesUtil.getAppVersionCode(context, "com.dalrira.logsystem");// 是否集成日志系统进行兼容性处理
        if (ver < 129) {
            ret = false;
        }
        return ret;
    }

}

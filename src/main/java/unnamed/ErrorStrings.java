/*
 * Static lookup tables map error codes to user-facing messages and string keys to dialog titles
 * and default texts. The static initializer fills them once when the class loads. Both getters
 * return null for any code or key not put there.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorStrings {

    /**
     * ConcurrentHashMap rejects null keys, so getTitle(null) throws NullPointerException instead
     * of returning null.
     */
    private static Map<String, String> titlesByKey = new ConcurrentHashMap<String, String>();
    private static Map<Integer, String> messagesByCode = new ConcurrentHashMap<Integer, String>();

    public static String getMessage(int errCode) {
        return messagesByCode.get(errCode);
    }

    public static String getTitle(String key) {
        return titlesByKey.get(key);
    }

    static {
        // These entries are keyed by the same errCode values that ErrorToaster passes to
        // getMessage for error types 10001 and 10002.
        messagesByCode.put(20001, "服务器错误");
        messagesByCode.put(20002, "服务器错误");
        messagesByCode.put(20003, "读取校验码失败、请检查短信");
        messagesByCode.put(20004, "读取校验码失败、请检查短信");
        messagesByCode.put(20005, "短信发送失败");
        messagesByCode.put(20012, "手机当前时间错误，请调整手机时间");
        messagesByCode.put(20016, "验证码不能为空");

        messagesByCode.put(20017, "证书错误");

        //网络错误
        messagesByCode.put(20100, "网络不可用，请检查手机是否联网");
        messagesByCode.put(20101, "网络出错");
        messagesByCode.put(20102, "网络出错");
        messagesByCode.put(20103, "网络异常，联网超时");
        messagesByCode.put(20104, "网络异常，数据传输时出错");
        messagesByCode.put(20105, "网络异常，连接服务器时出错");

        messagesByCode.put(20108, "帐号激活后即可登录");
        messagesByCode.put(201010, "请先阅读《Example用户服务条款》");

        messagesByCode.put(20107, "网络出错");
        messagesByCode.put(20109, "登录失败，请先激活登录邮箱");

        messagesByCode.put(201011, "获取验证码失败");

        // These keys are the ones ErrorToaster uses for its titles and for the default text that
        // ends its fallback messages.
        titlesByKey.put("qihoo_accounts_dialog_error_message_default", "操作失败");
        titlesByKey.put("qihoo_accounts_dialog_error_reg_title", "注册失败");

        titlesByKey.put("qihoo_accounts_dialog_error_reg_title", "注册失败");

        titlesByKey.put("qihoo_accounts_dialog_error_active_title", "帐号激活");
        titlesByKey.put("qihoo_accounts_dialog_error_message_active", "帐号激活后即可登录");

        titlesByKey.put("qihoo_accounts_dialog_error_login_title", "登录失败");
    }
}

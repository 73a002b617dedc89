/*
 * Small null- and empty-fallback helpers that pick the first usable value among their arguments.
 */
package com.dalrira.cardmanagerutil;

import android.text.TextUtils;

public class Options {
    /**
     * Returns the last argument only when every argument is non-null: optLast("a", "b") gives "b",
     * optLast("a", null, "c") gives null; the cast is unchecked.
     */
    public static <T> T optLast(Object... args){
        if (args == null || args.length==0){
            return null;
        }

        //所有参数都非空时返回最后一个, 否则返回null
        for (int i = 0; i < args.length; i++) {
            if (args[i] ==null){
                break;
            }
            if (i== args.length-1){
                return (T)args[i];
            }
        }
        return null;
    }



    public static <T> T opt( T a, T b ) {
        return a == null ? b : a;
    }

    /*
        返回第一个非空值, 都为空时返回c
    */
    public static <T> T opt( T a, T b, T c ) {
        return opt(a, opt(b, (c)));
    }

    public static <T> T conditionOpt(boolean condition, T opt, Runnable<T> optError){
        // The callback result replaces opt only when the condition is true and a callback was
        // given; otherwise opt is returned.
        return condition ? (optError!=null ? optError.run() : opt ) : opt;
    }

    /**
     * Null and empty strings both count as missing, so optString("", null, "c") returns "c".
     */
    public static String optString( String a, String b, String c ) {
        if (TextUtils.isEmpty(a)) {
            if (TextUtils.isEmpty(b)) {
                return c;
            } else {
                return b;
            }
        } else {
            return a;
        }
    }

    public static String optString(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }


    public interface Runnable<T> {
        T run();
    }
}

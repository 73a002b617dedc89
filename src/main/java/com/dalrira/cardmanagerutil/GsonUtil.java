/*
 * Shares one Gson instance across the app through a lazily created singleton reached by get().
 */
package com.dalrira.cardmanagerutil;

import com.google.gson.Gson;

public class GsonUtil {
    private Gson mGson ;

    private GsonUtil (){
        mGson = new Gson();
    }

    /**
     * The holder class is only loaded on the first get() call, so the instance is created once,
     * lazily, with JVM class-initialisation locking as the only synchronisation.
     */
    static final class SingletonHelper {
        private static final GsonUtil sINSTANCE = new GsonUtil();

        private SingletonHelper() {}
    }

    public Gson gson(){
        return mGson;
    }

    public String toJson(Object object){
        return mGson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT){
        return mGson.fromJson(json, classOfT);
    }

    public static GsonUtil get(){
        return SingletonHelper.sINSTANCE;
    }
}

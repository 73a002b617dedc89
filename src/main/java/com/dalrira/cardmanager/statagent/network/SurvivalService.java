/*
 * Background service that sends one activity record as soon as it is created. Setup initializes
 * the stat config, the cache manager and the network sender, and a worker thread then builds a
 * header and sends it with type 1. On success it records the send date and time. On failure it
 * caches the header at level L5, but at most once per calendar day, tracked by a stored
 * SurvivalSaveDate. The thread stops the service only after the send path completes, and binding
 * returns a binder that has no methods.
 */
package com.dalrira.cardmanager.statagent.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalrira.cardmanager.statagent.StatUploader;
import com.dalrira.cardmanager.statagent.cache.StatCacheManager;
import com.dalrira.cardmanager.statagent.util.HeaderBuilder;
import com.dalrira.cardmanager.statagent.util.StatConfig;
import com.dalrira.cardmanager.statagent.util.StatLogger;

import com.qihoo.sdk.report.cache.TimeCache;

import org.json.JSONObject;

/**
 * 后台活跃上传服务类
 */
public class SurvivalService extends Service {

    /**
     * Returned from every bind; it exposes no methods, so a client that binds gets no API from it.
     */
    private IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent){
        return binder;
    }

    /**
     * 绑定本地服务，只返回本地的服务，没有进程间通信（AIDL）
     */
    public class LocalBinder extends Binder {
    }

    /**
     * 后台活跃上传服务，在Create时直接发送一条数据，完毕后停止
     */
    @Override
    public void onCreate(){
        try{
            StatConfig.init(getApplicationContext());
            // StatConfig is initialized on every create, but the cache manager and network sender
            // are initialized only when they report they are not yet initialized.
            if(!StatCacheManager.isInitialized()){
                StatCacheManager.init(getApplicationContext());
            }
            if(!NetworkSender.isInitialized()){
                NetworkSender.init(getApplicationContext());
            }
            StatLogger.log("SurvivalService", "后台活跃上传服务已启动");
            Runnable runnable = new Runnable(){

                @Override
                public void run(){
                    try{
                        JSONObject header = HeaderBuilder.build(getApplicationContext(),
                                StatLogger.getAppKey(getApplicationContext()), false);
                        JSONObject requestJson = new JSONObject();
                        requestJson.put("header", header);
                        // The same type value 1 is passed as 1L when the header is cached after a
                        // failed send.
                        requestJson.put("type", 1);
                        StatLogger.log("SurvivalService", requestJson.toString());
                        boolean isSend = NetworkSender.send(getApplicationContext(), requestJson);
                        if(!isSend){
                            // 发送失败，把信息缓存到本地
                            StatLogger.log("SurvivalService", "发送失败，加入本地缓存");
                            // 每天只缓存一次
                            if(!TimeCache.isSameDate(getApplicationContext(),
                                    TimeCache.TimeKey.SurvivalSaveDate.name())){
                                StatCacheManager.cacheHeader(getApplicationContext(), header, 1L,
                                        StatUploader.Level.L5);
                                // The date is recorded only after caching, so any later failure on
                                // the same date skips caching and that header is not kept.
                                TimeCache.recordDate(getApplicationContext(),
                                        TimeCache.TimeKey.SurvivalSaveDate.name());
                            }
                        } else {
                            resetSendDate(getApplicationContext());
                        }
                        // This call is reached only when no exception or error is thrown above; if
                        // one is caught below, the service is not stopped here.
                        stopSelf();
                    } catch(OutOfMemoryError e){
                        StatLogger.logError("SurvivalService", "", e);
                    } catch(InternalError e){
                        StatLogger.logError("SurvivalService", "", e);
                    } catch(StackOverflowError e){
                        StatLogger.logError("SurvivalService", "", e);
                    } catch(Exception e){
                        // 行为上传出错
                        if(StatLogger.hasFlag(StatConfig.getReportFlags(getApplicationContext()), 2)){
                            // The error is reported only when flag 2 is set in the configured
                            // report flags; it is logged either way.
                            StatUploader.reportError(getApplicationContext(),
                                    StatLogger.getStackTraceString(e), "dcsdk");
                        }
                        StatLogger.logError("SurvivalService", "", e);
                    }
                }
            };
            // 在线程中上报信息，完成后停止服务
            Thread t = new Thread(runnable, "ss");
            // The thread does the network work, so onCreate returns without waiting for the send.
            t.start();
        } catch(Exception e){
            StatLogger.logError("SurvivalService", "", e);
        }
        // Runs after the thread has started, and also after a setup exception has been caught.
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // START_STICKY
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent){
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }

    /**
     * 发送成功后记录发送日期和时间
     */
    private static void resetSendDate(Context context){
        TimeCache.recordDate(context, TimeCache.TimeKey.SurvivalSendDate.name());
        TimeCache.recordTime(context, TimeCache.TimeKey.SurvivalSendTime.name());
    }
}

/*
 * Builds a device-status card from the current battery and memory readings, pushes it as JSON to
 * the card manager, then pushes it again with a remaining-battery-time value. Update and refresh
 * callbacks, and battery changes while "enter" is active, all go through loadCard. loadCard runs
 * the zipped battery and memory queries on an IO thread and handles the result on the main thread.
 * The receiver, pending subscriptions, query thread and time query are static, so a later "leave"
 * can stop what "enter" started. cardId, context and the last card are per-instance fields.
 */
package com.dalrira.cardmanager.toolkitprovider;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.cardmanagerutil.GsonUtil;
import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.BatteryInfo;
import unnamed.MemoryInfo;
import unnamed.DeviceStatus;
import unnamed.MemoryUtils;
import unnamed.SystemUtils;
import unnamed.RemainTimeQuery;
import unnamed.RemainTimeCallback;

public class ToolkitProvider extends CardProvider {
    private static final String TAG = "ToolkitProvider";
    // The current card id that needs to refresh
    private int cardId;
    private Context context;
    private DeviceStatus card;
    // Static: each manifest broadcast gets a new provider, and "leave" must stop what "enter" started.
    private static BatteryBroadcastReceiver batteryReceiver;
    private static CompositeDisposable disposables = new CompositeDisposable();
    private static HandlerThread batThread;
    private static RemainTimeQuery remainTimeQuery;

    @Override
    public void onUpdate(Context context, CardManager cardManager, int cardId) {
        Log.d(TAG, "onUpdate: " + cardId);
        loadCard(cardId);
    }

    /**
     * Synchronized, and the shared disposables are cleared first, so a new load cancels any
     * earlier load that is still pending before its result reaches pushCard.
     */
    private synchronized void loadCard(int cardId) {
        this.cardId = cardId;
        disposables.clear();
        // subscribeOn runs the battery and memory queries on the IO scheduler, and observeOn
        // delivers the result on the main thread. The remain-time query starts only after the
        // first push, so its callback finds card already set.
        Disposable disposable = getCardData().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<DeviceStatus>() {
                    @Override
                    public void accept(DeviceStatus deviceStatus) throws Exception {
                        pushCard(deviceStatus);
                        loadRemainTime();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed, and no card is pushed in that case.
                        throwable.printStackTrace();
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before delegating, because pushCard, the battery and memory queries and the
        // remain-time query all read this field.
        this.context = context;
        super.onReceive(context, intent);
    }

    /**
     * Keeps the status in card so the remain-time callback can amend it and push it again. It is
     * sent as a one-element JSON list for the stored cardId.
     */
    private synchronized void pushCard(DeviceStatus deviceStatus) {
        card = deviceStatus;
        List<DeviceStatus> cards = new ArrayList<>(1);
        cards.add(deviceStatus);
        CardManager.getInstance().updateCard(context, cardId, GsonUtil.get().toJson(cards));
    }

    @Override
    public void onRefresh(Context context, CardManager cardManager, int cardId) {
        loadCard(cardId);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
    }

    @Override
    public void onNotify(Context context, String action) {
        Log.d(TAG, "onNotify");
        // "enter" creates the receiver once with the application context, registers it, and
        // reloads card 23 both now and on every reported battery change. "leave" unregisters it,
        // ignoring any failure, and cancels pending loads.
        if (TextUtils.equals(action, "enter")) {
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryBroadcastReceiver(SystemUtils.getAppContext());
            }
            batteryReceiver.register();
            batteryReceiver.setListener(new BatteryBroadcastReceiver.BatteryListener() {
                @Override
                public void onBatteryChanged() {
                    loadCard(23);
                }
            });
            loadCard(23);
        } else if (TextUtils.equals(action, "leave")) {
            try {
                batteryReceiver.unregister();
            } catch (Exception e) {
            }
            disposables.clear();
        }
    }

    public Observable<BatteryInfo> getBatteryInfo() {
        return Observable.fromCallable(new Callable<BatteryInfo>() {
            @Override
            public BatteryInfo call() throws Exception {
                IntentFilter ifilter = new IntentFilter();
                ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for the sticky battery action returns the last
                // battery broadcast without subscribing to later ones.
                Intent batteryStatus = context.registerReceiver(null, ifilter);
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int total = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                boolean isCharging = (status != 0);
                // Percent is a fraction, not 0 to 100: level 45 with scale 100 gives 0.45. The
                // stored total is the product, 4500 for these numbers. Charging means any non-zero
                // plug type.
                float levelPercent = (float) level / total;
                BatteryInfo info = new BatteryInfo();
                info.setTotalBattery(total * level);
                info.setPercent(levelPercent);
                info.setCharging(isCharging);
                return info;
            }
        });
    }

    public void loadRemainTime() {
        // All calls share one thread, started on first use; the query callbacks run on it.
        if (batThread == null) {
            batThread = new HandlerThread("getBatRemainTime");
            batThread.start();
        }
        // A new handler is made on each call, but all of them post to the shared thread's looper.
        Handler batThreadHandler = new Handler(batThread.getLooper());
        RemainTimeCallback remainTimeCallback = new RemainTimeCallback() {
            @Override
            public void onRemainTime(int time) {
                // Only this callback acts. It writes the time into the last pushed card and pushes
                // that card again; the other callbacks do nothing.
                card.getBatteryInfo().setRemainTime(time);
                pushCard(card);
            }

            @Override
            public void onSourceChanged(int source) {

            }

            @Override
            public void onPowState(int state) {

            }

            @Override
            public void onPsMode(int mode) {

            }

            @Override
            public void onQueryUseTime(int time) {

            }
        };
        // Only the latest query keeps its observer; the one before it is released.
        if (remainTimeQuery != null) {
            remainTimeQuery.release();
        }
        remainTimeQuery = new RemainTimeQuery(context, batThreadHandler, remainTimeCallback);
        remainTimeQuery.requestRemainTime();
    }

    public Observable<MemoryInfo> getSystemInfo() {
        return Observable.fromCallable(new Callable<MemoryInfo>() {
            @Override
            public MemoryInfo call() throws Exception {
                MemoryInfo memoryInfo = new MemoryInfo();
                memoryInfo.setTotalMemory(MemoryUtils.getTotalMemory());
                memoryInfo.setAvailableMemory(MemoryUtils.getAvailableMemory(context));
                return memoryInfo;
            }
        });
    }

    public Observable<DeviceStatus> getCardData() {
        // Each source emits one value, so zip emits exactly one status combining both, or an error
        // if either query throws. Nothing runs until something subscribes.
        Observable<DeviceStatus> observable = Observable.zip(getBatteryInfo(), getSystemInfo(),
                new BiFunction<BatteryInfo, MemoryInfo, DeviceStatus>() {
                    @Override
                    public DeviceStatus apply(BatteryInfo batteryInfo, MemoryInfo memoryInfo) throws Exception {
                        DeviceStatus cardData = new DeviceStatus();
                        cardData.setBatteryInfo(batteryInfo);
                        cardData.setMemoryInfo(memoryInfo);
                        return cardData;
                    }
                });
        return observable;
    }
}

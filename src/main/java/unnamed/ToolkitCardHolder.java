/*
 * Binds a toolkit card with memory and battery meters and three shortcuts: memory speed-up, file
 * cleaning and power saving. updateMeters turns a DeviceStatus into meter levels and text. A
 * speed-up tap requests a native ad, starts the meter animation and then a memory cleanup; when
 * the animation ends, its callback reads the time and amount the cleanup listener recorded to
 * choose a toast, send a refresh broadcast and, if the ad has loaded, open a completion dialog.
 * File cleaning opens an external cleaner when HostUtils.hasExportedActivity finds a match for the
 * cleaner intent, otherwise a local dialog.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrinix.loader.listener.NativeAdCallBack;
import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.ui.activity.toolkit.CleanUpDialog;
import com.dalrira.cardhostsdk.ui.activity.toolkit.FileUpdateDialog;
import com.dalrira.cardhostsdk.ui.widget.BatteryMeterView;
import com.dalrira.cardhostsdk.ui.widget.MemoryMeterView;
import com.dalrira.cardhostsdk.ui.widget.SpeedUpMeterView;

import java.util.Locale;

public class ToolkitCardHolder extends BaseCardHolder2 implements View.OnClickListener {
    private static final String logTag = "bep";

    private TextView batteryRemainTime;
    private TextView memoryUsedValue;
    private BatteryMeterView batteryMeter;
    private MemoryMeterView memoryMeter;
    private SpeedUpMeterView speedUpMeter;
    private ImageView fileCleanIcon;
    private ImageView powerSavingIcon;
    private Context context;
    /**
     * Shared by the cleanup listener and the animation callback: the listener records when cleanup
     * finished and how many MB it freed, and the callback reads both when the animation ends.
     */
    private long cleanStartTime;
    private long cleanEndTime;
    private long cleanedMemory;

    /**
     * Placement id sent with the ad request and with the fill and click reports.
     */
    private final String adSlotId = "1489";
    private final NativeAdBinders adLoader;

    public ToolkitCardHolder(View itemView, Object param) {
        super(itemView, param);
        context = HostUtils.getAppContext();
        adLoader = new NativeAdBinders();

        bindViews(itemView, param);
    }
    
    public static BaseCardHolder2 create(LayoutInflater inflater, int resource, CardContainer2 cardContainer, Object param) {
    	
    	// Returns null and registers nothing when inflation gives no view; otherwise the holder is
    	// added to the container before it is returned.
    	final View itemView = inflate(inflater, resource, cardContainer.container);
    	
    	if (itemView != null) {
    		final ToolkitCardHolder holder = new ToolkitCardHolder(itemView, param);
    		cardContainer.addHolder(holder);
    		return holder;
    	}
    	
    	return null;
    }

    private void bindViews(View rootView, Object param) {
    	
        batteryMeter = (BatteryMeterView) rootView.findViewById(R.id.toolkit_power_info);
        memoryMeter = (MemoryMeterView) rootView.findViewById(R.id.toolkit_mem_info);
        batteryRemainTime = (TextView) rootView.findViewById(R.id.toolkit_battery_remain_time);
        memoryUsedValue = (TextView) rootView.findViewById(R.id.toolkit_memory_used_value);
        speedUpMeter = (SpeedUpMeterView) rootView.findViewById(R.id.toolkit_onekey_speed_icon);
        fileCleanIcon = (ImageView) rootView.findViewById(R.id.toolkit_file_clean_icon);
        powerSavingIcon = (ImageView) rootView.findViewById(R.id.toolkit_power_saving_icon);

        // All three shortcuts share this holder as listener; onClick tells them apart by object
        // identity.
        speedUpMeter.setOnClickListener(this);
        fileCleanIcon.setOnClickListener(this);
        powerSavingIcon.setOnClickListener(this);

        // The power shortcut group is hidden when HostUtils.hasExportedActivity finds no match for
        // powerSavingIntent.
        if (!isPowerEngineInstalled(rootView.getContext())) {
            rootView.findViewById(R.id.toolkit_power_shortcut_group).setVisibility(View.GONE);
        }
    }

    public void updateMeters(DeviceStatus deviceStatus) {
        MemoryInfo memoryInfo = deviceStatus.getMemoryInfo();
        BatteryInfo batteryInfo = deviceStatus.getBatteryInfo();

        // Used memory is total minus available, taken as a share of total and truncated: total
        // 4,294,967,296 and available 1,073,741,824 give 75 for the meter. The same used value is
        // then divided by 1,073,741,824 for the text, giving "3.00 G".
        if (null != memoryInfo) {
            //Show Memory used(%)
            float usedMemoryBytes = memoryInfo.getTotal() - memoryInfo.getAvailable();
            float totalMemoryGb = memoryInfo.getTotal();
            int persent = (int) (100f * usedMemoryBytes / totalMemoryGb);
            memoryMeter.setMemoryLevelWithAnim(persent);

            //Show Memory used(GB)
            usedMemoryBytes /= 1024 * 1024 * 1024; // to GB
            memoryUsedValue.setText(String.format(Locale.getDefault(), "%.2f G", usedMemoryBytes));
        }

        // getPercent is scaled by 100 and truncated, so 0.42 gives 42 and 0.999 gives 99.
        if (null != batteryInfo) {
            //Show Battery Percent
            int batteryLevel = (int) (100f * batteryInfo.getPercent());
            batteryMeter.setBatteryLevel(batteryLevel);

            //Show Battery remain
            if (0 != batteryInfo.getRemainTime()) {
                // A zero remaining time leaves the previous text in place; otherwise the value is
                // multiplied by 60,000 before formatting, so 90 becomes 5,400,000 ms, and if
                // formatting throws the text is set to empty.
                String remainStr = "";
                try {
                	remainStr = Formatter.formatShortElapsedTime(context, batteryInfo.getRemainTime() * 60 * 1000);
                } catch(Exception e) {
                	e.printStackTrace();
                }
                batteryRemainTime.setText(remainStr);
            }

            //Show Battery charging state
            batteryMeter.setCharging(batteryInfo.isCharging());
        }
    }

    /**
     * The cleaner check runs on every tap, so installing or removing the cleaner takes effect
     * without rebinding the card.
     */
    @Override
    public void onClick(View v) {
        if (v == speedUpMeter) {
            startSpeedUp();
        } else if (v == fileCleanIcon) {
            if (isCleanerInstalled(context)) {
                openCleanerHome(context);
            } else {
                openFileUpdateDialog(context);
            }
        } else if (v == powerSavingIcon) {
            openPowerSaving(context);
        }
    }

    private void startSpeedUp() {
        // 显示一键加速动画
    	try {
    		loadAd();  // 预先拉取广告
    	} catch(Throwable e) {
            e.printStackTrace();
    	}
        speedUpMeter.startAnimation();
        // Taken before the callback and the cleanup are set up, so only a cleanup that reports
        // after this point counts for this tap.
        cleanStartTime = System.currentTimeMillis();
        speedUpMeter.setAnimationCallback(new SpeedUpMeterView.AnimationCallback() {
            // Toast, refresh and dialog happen only when the listener recorded a finish time later
            // than this tap's start; if cleanup has not reported or failed, the animation ends
            // silently, and a result left from an earlier tap is older than cleanStartTime and
            // ignored.
            @Override
            public void onAnimationFinished() {
                // 显示toast
                if (cleanEndTime > cleanStartTime) {
                    Logger3.debug(logTag, "clean Memory in MB = " + cleanedMemory);
                    sendRefreshBroadcast();
                    // The freed MB fill the success string; a value of 0 swaps in the other tip
                    // instead.
                    String successTip = String.format(context.getString(R.string.toolkit_clean_up_success_tip),
                            cleanedMemory);
                    if (cleanedMemory == 0) {
                        // 提供友好文案
                        successTip = context.getString(R.string.toolkit_clean_up_to_best_tip);
                    }
                    // After the toast, the completion dialog opens only if the ad stored by loadAd
                    // reports itself loaded.
                    Toast.makeText(context, successTip, Toast.LENGTH_SHORT).show();
                    // 拉起清理完成弹框
                    if (NativeAdManager2.getInstance().getNativeAd() != null
                            && NativeAdManager2.getInstance().getNativeAd().isNativeAdLoaded()) {
                        // 显示广告
                        openCleanUpDialog(context);
                    }
                }
            }
        });
        try {
            MemoryCleaner.getInstance(context).cleanup(new MemoryCleaner.CleanListener() {
                @Override
                public void onCleaned(long cleanMemoryInMB) {
                    // 记录清理完成时间
                    cleanEndTime = System.currentTimeMillis();
                    //清理的内存，单位MB
                    cleanedMemory = cleanMemoryInMB;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
	
    //加载广告
    private void loadAd() {
    	// Whatever ad arrives is stored in NativeAdManager2 even if not loaded, which is why the
    	// completion check asks isNativeAdLoaded; a fill is reported only for a loaded ad.
    	adLoader.loadNativeAd(null, adLoader.getCleanUpNativeAdBinder(), adSlotId, false, 15 * 1000, new EmptyNativeAdListener() {
    		@Override
    		public void onAdLoadedNative(NativeAdCallBack ad) {
    			NativeAdManager2.getInstance().setNativeAd(ad);

 				if(ad.isNativeAdLoaded()){
 					AdStatReporter.reportAdFill(context, adSlotId, "5", null);
 				}
    		}
    			
			@Override
			public void onAdClicked() {
				Logger3.debug(logTag, "onAdClicked");
				AdStatReporter.reportAdClick(context, adSlotId, "5", null);
			}
    	});
    }

    private void sendRefreshBroadcast() {
        // setPackage limits the broadcast to receivers in this app's own package, and the request
        // carries a fixed cardid extra.
        Intent intent = new Intent("com.dalrira.cardmanager.CARD_REFRESH");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cardid", 23);
        context.sendBroadcast(intent);
    }

    private void openCleanerHome(Context context) {
        Intent intent = cleanerIntent(context);
        HostUtils.startIntentSafely(context, intent);
    }

    private void openPowerSaving(Context context) {
        Intent intent = powerSavingIntent();
        HostUtils.startIntentSafely(context, intent);
    }

    /**
     * Both checks build the same intents that the open methods launch, so a positive check matches
     * what would be started.
     */
    private boolean isCleanerInstalled(Context context) {
        return HostUtils.hasExportedActivity(
                context.getPackageManager(),
                cleanerIntent(context));
    }

    private boolean isPowerEngineInstalled(Context context) {
        return HostUtils.hasExportedActivity(
                context.getPackageManager(),
                powerSavingIntent());
    }
    
    /**
     * Targets an explicit component; NEW_TASK lets it start from a non-activity context such as
     * the one HostUtils.getAppContext supplies, and CLEAR_TOP drops activities above an existing
     * instance of the target.
     */
    private Intent powerSavingIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.powerengine",
                "com.dalrira.powerengine.spm.activity.SpmSetOneKeyPowerSave"));
        intent.putExtra("spm_set_extra", "key_spm_widget");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Builds a VIEW intent on the cleaner's storage URI with a refer query parameter holding this
     * app's package name, appended through Uri.Builder so it is encoded.
     */
    private Intent cleanerIntent(Context context) {
        Intent addFavoriteIntent = new Intent();
        addFavoriteIntent.setAction(Intent.ACTION_VIEW);
        String url = "com.dalrira.android.cleaner://home/storage";
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("refer", context.getPackageName());
        addFavoriteIntent.setData(builder.build());
        addFavoriteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addFavoriteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return addFavoriteIntent;
    }

    private void openFileUpdateDialog(Context context) {
        Intent intent = new Intent(context, FileUpdateDialog.class);
        HostUtils.startIntentSafely(context, intent);
    }

    private void openCleanUpDialog(Context context) {
        Intent intent = new Intent(context, CleanUpDialog.class);
        HostUtils.startIntentSafely(context, intent);
    }

}

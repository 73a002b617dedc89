/*
 * Flow node that stores a user-decide update task in the "update_task_pref" SharedPreferences and
 * waits for the user's choice. In user-decide mode, onStart either resumes a previously chosen
 * execute, bounded by maxTryTimes, or parks an Addressee holding the result. An outside caller
 * later calls weakUpdate, which uses the parked Addressee or rebuilds one from preferences;
 * Addressee.receive records the decision and reports the result. notifyResult turns results into
 * failures once verifyTimes reaches maxVerifyTimes, and onFinish counts MD5 failures. Each
 * preference access here holds the Constants.PREF_TOKEN lock.
 */
package com.dalrira.utils.update.flow;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrira.utils.update.UpdateManager;
import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.compon.UpdateBundle;
import com.dalrira.utils.update.compon.UpdateFlow;
import com.dalrira.utils.update.tools.AndroidUtils;
import com.dalrira.utils.update.tools.Logger;

import java.util.HashMap;

/**
 * 负责与用户交互（询问和收消息）
 */
public class UserMessenger extends UpdateFlow {
    private Context mContext;
    /**
     * The pending user decision. onStart sets it, and weakUpdate consumes and clears it.
     */
    private Addressee mAddressee;
    private UpdateManager.CheckInListener mCheckIn;

    public UserMessenger(Context context, UpdateManager.CheckInListener checkIn) {
        super(Constants.FLOW_NODE_USER_MESSENGER);
        mContext = context;
        mCheckIn = checkIn;
    }

    /**
     * 外部拉起软更，决策软更类型
     * @param decideType 用户对应的决策
     */
    public synchronized void weakUpdate(int decideType, int decideNetType) {
        Logger.d("UpdateFlow", "weakUpdate() start. decideType: "
                + decideType + ", decideNetType: " + decideNetType);
        // With no Addressee in memory, the task is rebuilt from preferences, for example after the
        // process restarted following onStart.
        if (mAddressee == null) {
            synchronized (Constants.PREF_TOKEN) {
                SharedPreferences pref = mContext.getSharedPreferences("update_task_pref", Context.MODE_PRIVATE);
                //取出信息
                int currentUpdateMode = pref.getInt("updateMode", Constants.UPDATE_MODE_SILENT);
                boolean taskExist = pref.getBoolean("taskExist", false);

                int currentVer = AndroidUtils.getVersionCode(mContext);
                int currentTargetVer = pref.getInt("targetVer", 0);

                // A rebuild proceeds only if the stored mode is user-decide, a task exists, and
                // the installed version is below the target. For example, installed 10 with target
                // 12 proceeds; installed 12 with target 12 returns without calling receive.
                if (!(currentUpdateMode == Constants.UPDATE_MODE_USER_DECIDE
                        && taskExist && currentVer < currentTargetVer)) {
                    Logger.w("UpdateFlow", "weakUpdate() start. get local data. updateMode changed or task not exist. " +
                            "updateMode: " + currentUpdateMode + ", taskExist: " + taskExist
                            + "curVer: " + currentVer + ", tarVer: " + currentTargetVer);
                    return;
                }

                //解析信息
                UpdateBundle bundle = new UpdateBundle();
                bundle.setVer(currentTargetVer);
                String currentTargetVerName = pref.getString("targetVerName", "");
                bundle.setVerName(currentTargetVerName);

                bundle.setUrl(pref.getString("targetUrl", ""));
                bundle.setUpdateMode(currentUpdateMode);
                float currentTargetVerSize = pref.getFloat("targetSize", 0f);
                bundle.setTargetVerSize(currentTargetVerSize);
                bundle.setDescription(pref.getString("description", ""));
                bundle.setMd5(pref.getString("md5", ""));
                bundle.setMaxInquireTimes(pref.getInt("maxInquireTimes", Constants.MAX_INQUIRE_TIMES));
                bundle.setMaxTryTimes(pref.getInt("maxTryTimes", Constants.MAX_TRY_TIMES));
                bundle.setMaxVerifyTimes(pref.getInt("maxVerifyTimes", Constants.MAX_VERIFY_TIMES));

                mAddressee = new Addressee(bundle);

                Logger.d("UpdateFlow", "weakUpdate() start. get local data. bundle: " + bundle);
            }
        }

        // Clearing the field after receive delivers each decision once. A later call rebuilds from
        // preferences, where receive has set taskExist to false, so that call returns early.
        mAddressee.receive(decideType, decideNetType);
        mAddressee = null;
    }


    @Override
    protected void onStart(final UpdateBundle args) {
        final UpdateBundle result = new UpdateBundle(args);

        int udMode = args.getUpdateMode();
        int curVer, tempInt;
        synchronized (Constants.PREF_TOKEN) {
            SharedPreferences pref = mContext.getSharedPreferences("update_task_pref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            curVer = pref.getInt("targetVer", 0);
            int targetVer = args.getVer();
            Logger.w("UserMessenger", "currentTargetVer: " + curVer + ", remoteTargetVer: " + targetVer);

            // A new target version wipes every stored key, which resets tryTimes, verifyTimes,
            // decideTimes and type. apply updates the in-memory values at once, so the later read
            // of "type" sees TYPE_NONE.
            if (targetVer != curVer) {
                pref.edit().clear().apply();
            }
            editor.putInt("updateMode", udMode);
            editor.putInt("targetVer", targetVer);
            if (udMode == Constants.UPDATE_MODE_USER_DECIDE) {
                /**
                 * 保存工单信息
                 */
                editor.putBoolean("taskExist", true);
                editor.putString("targetVerName", args.getVerName());
                editor.putString("targetUrl", args.getUrl());
                editor.putFloat("targetSize", args.getTargetVerSize());
                editor.putString("description", args.getDescription());
                editor.putString("md5", args.getMd5());

                editor.putInt("maxInquireTimes", args.getMaxInquireTimes());
                editor.putInt("maxTryTimes", args.getMaxTryTimes());
                editor.putInt("maxVerifyTimes", args.getMaxVerifyTimes());

                // "type" is the decision Addressee.receive stored earlier. TYPE_EXECUTE means the
                // user already agreed, so the update is retried without asking, on WIFI.
                tempInt = pref.getInt("type", Constants.TYPE_NONE);
                if (tempInt == Constants.TYPE_EXECUTE) {
                    int currentVerifyTimes = pref.getInt("tryTimes", 0);
                    // With maxTryTimes 3, stored tryTimes 0, 1 and 2 each allow a retry and are
                    // incremented; at 3 the result is a failure.
                    if (currentVerifyTimes < args.getMaxTryTimes()) {
                        editor.putInt("tryTimes", currentVerifyTimes + 1);
                        result.setNetType(UpdateBundle.NET_TYPE_WIFI);
                        result.setSuccess(true).setMsg("decide execute before. try update");
                        notifyResult(result);
                    } else {
                        result.setSuccess(false).setMsg("decide execute before. try times: " + currentVerifyTimes);
                        notifyResult(result);
                    }
                } else {
                    // Nothing is notified here; the parked Addressee waits until weakUpdate
                    // supplies the user's decision.
                    mAddressee = new Addressee(result);
                }
            } else {
                // Modes other than user-decide pass through this node as a success.
                result.setSuccess(true).setMsg("not user decide mode, abandon!!");
                notifyResult(result);
            }

            // This single apply commits the task fields and any tryTimes increment; it runs after
            // the clear above, so those values survive.
            editor.apply();
        }
    }

    @Override
    public void notifyResult(UpdateBundle result) {
        Logger.d("UserMessenger", "notify result=%s", result);
        int verifyTimes = 0;
        synchronized (Constants.PREF_TOKEN) {
            SharedPreferences pref = mContext.getSharedPreferences("update_task_pref",
                    Context.MODE_PRIVATE);
            verifyTimes = pref.getInt("verifyTimes", 0);
            // verifyTimes is incremented by onFinish, so with maxVerifyTimes 3, the third recorded
            // MD5 failure makes every later result a failure.
            if (verifyTimes >= result.getMaxVerifyTimes()) {
                result.setSuccess(false).setMsg("md5 verify repeatedly. cancel download!!!");
                Logger.d("UserMessenger", "notify result=%s", result);
            }
        }
        super.notifyResult(result);
    }

    @Override
    public void notifyFinish(UpdateBundle result) {
        Logger.d("UserMessenger", "notify finish=%s", result);
        super.notifyFinish(result);
    }

    @Override
    protected void onFinish(UpdateBundle args) {
        // Only failures carrying RESULT_REASON_MD5_VERIFY_FAILED, which SignatureValidator sets,
        // increase the counter read by notifyResult.
        if (!args.isSuccess() && args.getResultReason() == Constants.RESULT_REASON_MD5_VERIFY_FAILED) {
            synchronized (Constants.PREF_TOKEN) {
                SharedPreferences pref = mContext.getSharedPreferences("update_task_pref",
                        Context.MODE_PRIVATE);
                int verifyTimes = pref.getInt("verifyTimes", 0);
                pref.edit().putInt("verifyTimes", verifyTimes + 1).apply();
                //MD5上报
                if(mCheckIn!=null){
                    // The report sends "msg", "verN" and "ver" under the "MD5" check-in name.
                    HashMap<String, String> infoMap = new HashMap<>();
                    infoMap.put("msg", "0");
                    infoMap.put("verN", args.getVerName());
                    infoMap.put("ver", String.valueOf(args.getVer()));
                    mCheckIn.onCheckIn("MD5", infoMap);
                }

            }
        }
    }

    /**
     * Holds the result bundle until the user's decision arrives through receive.
     */
    class Addressee {
        private UpdateBundle mResultData;
        private Addressee(UpdateBundle bundle) {
            mResultData = bundle;
        }

        private void receive(int decideType, int decideNetType) {
            Logger.d("UpdateFlow", "Addressee receive() start. decideType: "
                    + decideType + ", decideNetType: " + decideNetType);
            synchronized (Constants.PREF_TOKEN) {
                SharedPreferences pref = mContext.getSharedPreferences("update_task_pref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Storing the decision lets the next onStart skip asking on TYPE_EXECUTE, and
                // clearing taskExist stops weakUpdate from rebuilding this task.
                editor.putInt("type", decideType);
                editor.putBoolean("taskExist", false);
                // Cancel and processed both count as a declined decision. They increment
                // decideTimes, report failure, and apply before returning, because the apply at
                // the end of the other branch is skipped.
                if (decideType == Constants.TYPE_CANCEL
                        || decideType == Constants.TYPE_PROCESSED) {
                    int currentDecideTimes = pref.getInt("decideTimes", 0);
                    Logger.d("UpdateFlow", "Addressee receive() start. currentDecideTimes: "
                            + currentDecideTimes);
                    editor.putInt("decideTimes", currentDecideTimes + 1);
                    mResultData.setSuccess(false).setMsg("receive decide from user, decideType: "
                            + decideType + ", decideNetType: " + decideNetType);
                    // notifyResult takes PREF_TOKEN again while this block holds it; Java monitors
                    // are reentrant, so this does not block.
                    notifyResult(mResultData);
                    editor.apply();
                    return;
                } else {
                    editor.putInt("net", decideNetType);
                    editor.apply();
                }
            }
            // An accepted decision carries the chosen network type forward and asks for a
            // notification to be shown.
            mResultData.setNetType(decideNetType);
            mResultData.setShowNotification(true);
            mResultData.setSuccess(true).setMsg("receive decide from user, decideType: "
                    + decideType + ", decideNetType: " + decideNetType);
            notifyResult(mResultData);
        }
    }
}

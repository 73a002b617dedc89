/*
 * Checks a downloaded APK before it is installed. The file's MD5 must match the bundle, the
 * archive's package name must equal the running app's, its version code must be strictly higher,
 * and its signatures must match the installed ones. onStart builds a result copy of the incoming
 * bundle, and every exit path, including a thrown exception, reaches notifyResult through the
 * finally block. Only the MD5 failure deletes the file and sets a result reason.
 */
package com.dalrira.utils.update.flow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalrira.cardmanagerutil.Md5Validator;
import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.compon.UpdateBundle;
import com.dalrira.utils.update.tools.Logger;
import com.dalrira.utils.update.tools.Signatures;

import java.io.File;

/**
 * 签名验证
 */
public class SignatureValidator extends ApkValidator {

    public SignatureValidator(Context context) {
        super(context);
    }

    @Override
    protected void onStart(UpdateBundle args) {
        final String apkFile = args.getUrl();
        final UpdateBundle result = new UpdateBundle(args);
        try {
            final PackageManager pm = mContext.getPackageManager();

            File file = new File(apkFile);
            // The MD5 check runs only when the file exists; a missing file falls through to the
            // archive parsing below.
            if(file.exists() && !Md5Validator.validator(file, args.getMd5())){
                //md5校验失败，这里进行删除
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This reason code is what UserMessenger.onFinish looks for when it counts
                // repeated MD5 verify failures.
                result.setResultReason(Constants.RESULT_REASON_MD5_VERIFY_FAILED);
                result.setSuccess(false).setMsg("md5 verify failed!!");
                return;
            }

            final PackageInfo apkPackageInfo = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES);
            final PackageInfo currentPackageInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (!apkPackageInfo.packageName.equals(currentPackageInfo.packageName)) {
                result.setSuccess(false).setMsg("invalid packageName : " + apkPackageInfo.packageName);
                LOGD("validate failed, why: invalid packageName %s", apkPackageInfo.packageName);
                return;
            }
            // The comparison is strict, so an APK with the same version code fails. For example,
            // 12 against an installed 12 is rejected, while 13 passes.
            boolean isNewVersionCode = apkPackageInfo.versionCode > currentPackageInfo.versionCode;
            if (!isNewVersionCode) {
                LOGD("validate failed, why: invalid versionCode %d", apkPackageInfo.versionCode);
                result.setSuccess(false).setMsg("invalid versionCode ");
                return;
            }

            int resultInt =  Signatures.compareSignatures(apkPackageInfo.signatures, currentPackageInfo.signatures);
            // Any comparison result other than SIGNATURE_MATCH counts as a failure.
            if (resultInt != PackageManager.SIGNATURE_MATCH) {
                LOGD("validate failed, why: signatures not match");
                result.setSuccess(false).setMsg("signatures not match");
                return;
            }
            result.setSuccess(true).setMsg("success");

        } catch (Exception e) {
            LOGE("validate failed :error=%s", e);
            e.printStackTrace();
            result.setSuccess(false).setMsg("Validate failed :error=" + e.getMessage());
            return;
        } finally {
            // Because notifyResult sits in finally, it also runs after each early return above and
            // after the catch block's return.
            notifyResult(result);
        }

    }

    @Override
    public void notifyResult(UpdateBundle result) {
        LOGD("notify result=%s", result);
        super.notifyResult(result);
    }

    @Override
    protected void onFinish(UpdateBundle runArg) {
        LOGD("onFinish");
    }

    private static void LOGE(String format, Object... args) {
        Logger.e("SignatureValidator", format, args);
    }

    private static void LOGD(String format, Object... args) {
        Logger.d("SignatureValidator", format, args);
    }

    @Override
    public String toString() {
        return "SignatureValidator";
    }
}

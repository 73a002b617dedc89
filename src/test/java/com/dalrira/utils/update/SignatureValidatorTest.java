package com.dalrira.utils.update;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.Signature;

import com.dalrira.utils.update.compon.UpdateBundle;
import com.dalrira.utils.update.compon.UpdateFlow;
import com.dalrira.utils.update.compon.UpdateObserver;
import com.dalrira.utils.update.flow.SignatureValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules a downloaded APK must pass before it is installed. */
@RunWith(RobolectricTestRunner.class)
public class SignatureValidatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String validate(String apk) throws Exception {
        File file = TestApks.placeApk(app, apk, new File(app.getCacheDir(), apk));
        final String[] message = new String[1];
        SignatureValidator validator = new SignatureValidator(app);
        validator.addObserver(new UpdateObserver() {
            @Override
            public void onResult(UpdateFlow sender, UpdateBundle args) {
                message[0] = args.isSuccess() ? "ok" : args.getMsg();
            }

            @Override
            public void onFinish(UpdateFlow sender, UpdateBundle args) {
            }
        });
        validator.start(new UpdateBundle().setUrl(file.getPath()).setMd5(TestApks.md5(apk)));
        return message[0];
    }

    @Test
    public void acceptsOnlyANewerBuildOfThisAppWithTheSameSignature() throws Exception {
        TestApks.installed(app, 5, TestApks.signaturesOf("update.apk"));
        assertEquals("ok", validate("update.apk"));
        assertEquals("invalid packageName : org.example.other", validate("other.apk"));

        TestApks.installed(app, 6, TestApks.signaturesOf("update.apk"));
        assertEquals("invalid versionCode ", validate("update.apk"));

        TestApks.installed(app, 5, new Signature[]{new Signature("0102030405")});
        assertEquals("signatures not match", validate("update.apk"));
    }
}

package com.dalrira.cardmanager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A finished download of a cloud icon is recorded as the card's icon. */
@RunWith(RobolectricTestRunner.class)
public class CloudResourceDownloadTest {
    @Test
    public void finishedIconDownloadIsRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(CloudResourceManager.class, "instance", null);
        CloudResourceManager resources = CloudResourceManager.getInstance(app);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // As CloudResourceManager.downloadResource enqueues it (Robolectric's cursor can't run its
        // check for a running download).
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:1/img/news.png"))
                .setDestinationInExternalFilesDir(app, "cloud_res", "news.png").setTitle("news_icon"));
        assertNull(resources.getSubtitle(5));

        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowMainLooper().idle();

        assertEquals(shadowOf(request).getDestination().toString(), resources.getSubtitle(5));
    }
}

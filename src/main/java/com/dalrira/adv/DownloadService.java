/*
 * Fetches an APK for either an ad entry or explicit url/pkg/title extras: it launches the package
 * if it is already installed, reinstalls a local copy written within the last hour, and otherwise
 * enqueues the file in the system DownloadManager. Each enqueued id is recorded in
 * activeDownloads, and one completion receiver is registered lazily for the whole service. That
 * receiver resolves the finished file through queryDownloadedPath, reports the finish and opens
 * the installer. It stops the service once no tracked downloads remain.
 */
package com.dalrira.adv;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.dalrira.adv.help.entity.AdvData;

import java.io.File;
import java.net.URI;

/**
 * 服务下载
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DownloadService extends Service{

	/**
	 * Fetched on the first enqueue; queryDownloadedPath relies on it, which holds because the
	 * receiver is only created after an enqueue has set it.
	 */
	DownloadManager downloadManager = null;
	
	private BroadcastReceiver completeReceiver = null;
	/**
	 * Maps DownloadManager ids to the ad that started them, or to null for url/pkg/title requests.
	 * Its emptiness decides when the service stops itself, and value lookups in it refuse an equal
	 * ad while the first is still in flight.
	 */
	private ArrayMap<Long,AdvData> activeDownloads = new ArrayMap<>();

	@Override
	public void onDestroy() {
		if(completeReceiver != null){
			// Unregistering throws IllegalArgumentException when the receiver is not registered;
			// it is swallowed so teardown still completes.
			try{unregisterReceiver(completeReceiver);}catch(IllegalArgumentException ex){}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try{

			AdvData advData = null;
			String url,pkg,title;
			// All three explicit extras must be present to use them; otherwise a serialized ad
			// under "adv" is required, and without one the command ends with no work.
			if(intent.hasExtra("url") && intent.hasExtra("pkg") && intent.hasExtra("title")){
				url = intent.getStringExtra("url");
				pkg = intent.getStringExtra("pkg");
				title = intent.getStringExtra("title");
			}else{
				advData = (AdvData)intent.getSerializableExtra("adv");
				if(advData == null)return START_STICKY_COMPATIBILITY;
				if(activeDownloads.values().contains(advData)) {
					Toast.makeText(this, "Already download", Toast.LENGTH_SHORT).show();
					return START_STICKY_COMPATIBILITY;
				}
				url = advData.openUrl2;
				pkg = advData.pkg;
				title = advData.title;
			}
			// An installed package is opened instead of downloaded; if resolving it throws, the
			// code falls through to the download path.
			if(!TextUtils.isEmpty(pkg)){
				try{
					Intent pkgIntent = getPackageManager().getLaunchIntentForPackage(pkg);
					if(pkgIntent != null){
						pkgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(pkgIntent);
						return START_STICKY_COMPATIBILITY;
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			System.out.printf("url:%s", url);
			String downloadDir = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
			String name = downloadDir + "/" + pkg + ".apk";
			File file = new File(name);
			// Comparing canonical paths keeps the target inside the downloads folder even if pkg
			// holds separators or dot segments; for example, a pkg of ../x resolves outside, and
			// the request is dropped.
			if (!isInsideFolder(new File(downloadDir), file)) {
				if(activeDownloads.isEmpty()){
					stopSelf();
				}
				return START_NOT_STICKY;
			}
			// A copy modified less than 3,600,000 ms ago is reused. A file written 30 minutes
			// earlier goes straight to the installer, while an older one is deleted below and
			// downloaded again.
			if(file.exists() && System.currentTimeMillis() - file.lastModified() < 60*60*1000L) {
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
					installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
					installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					installIntent.setDataAndType(Uri.parse("file://" + name), "application/vnd.android.package-archive");
				}
				startActivity(installIntent);
				return START_STICKY_COMPATIBILITY;
			}
			file.delete();
			if (url.startsWith("http") || url.startsWith("https")) {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setMimeType("application/vnd.android.package-archive");
				request.setTitle(title);
				// Uses the same folder and pkg.apk name that the reuse check above looks for.
				request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, pkg + ".apk");
				if (downloadManager == null) {
					downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE); //初始化downloadManager
				}
				long enqueue = downloadManager.enqueue(request);
				// Only ad-driven downloads are reported as begun; a failing report does not undo
				// the enqueue.
				if(advData != null){
					activeDownloads.put(enqueue,advData);
					try{
						QikuAdv.getInstance().reportAdvApkDownloadBegin(this, advData);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					activeDownloads.put(enqueue,null);
				}
				// A single receiver is shared by every download of this service instance, and
				// broadcasts for ids not in activeDownloads are ignored.
				if (completeReceiver == null) {
					completeReceiver =  new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
							if(activeDownloads.containsKey(id)) {
								String fileUrl = queryDownloadedPath(id);
								Log.d("DownloadService", "onReceive: fileUrl:" + fileUrl);
								// An empty path means the download did not succeed; the id is
								// still removed below so the service can stop.
								if (!TextUtils.isEmpty(fileUrl)) {

									try{
										QikuAdv.getInstance().reportAdvApkDownloadFinish(getApplicationContext(), activeDownloads.get(id));
									}catch(Exception ex){
										ex.printStackTrace();
									}

									Intent installIntent = new Intent(Intent.ACTION_VIEW);
									installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										File file = new File(URI.create(fileUrl));
										Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
										installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
									} else {
										installIntent.setDataAndType(Uri.parse(fileUrl), "application/vnd.android.package-archive");
									}
									startActivity(installIntent);

									File file = new File(fileUrl);
									file.deleteOnExit();

								}
								activeDownloads.remove(id);
								if(activeDownloads.isEmpty()){
									stopSelf();
								}
							}
						}
					};
					registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				}
			}else{
				// URLs not starting with "http" are not downloaded; the service stops if nothing
				// else is pending.
				if(activeDownloads.isEmpty()){
					stopSelf();
				}
			}

		}catch(Exception e){
			e.printStackTrace();
			if(activeDownloads.isEmpty()){
				stopSelf();
			}
		}
		
		// START_NOT_STICKY means a killed service is not restarted to replay this command.
		return START_NOT_STICKY;
	}
	
	/**
	 * Appending a separator keeps a sibling such as Download2 from counting as inside Download; an
	 * IOException while resolving either path counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
			return filePath.startsWith(prefix);
		} catch (java.io.IOException ex) {
			return false;
		}
	}

	/**
	 * Returns the local URI string of a successful download. It returns null when the id has no
	 * row or the status is not successful, and in the latter case it logs the status and reason
	 * code.
	 */
	private String queryDownloadedPath(long downloadId) {

		Log.d("DownloadService", "Checking download status for id: " + downloadId);
		String url = null;
		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				url = c.getString(columnIndex);
			} else {
				Log.d("DownloadService", "Download not correct, status [" + status + "] " + "reason [" + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)) + "]");
			}
		}
		c.close();
		return url;
	}
	
}

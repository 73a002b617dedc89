/*
 * Shows one download-progress notification for the app. createNotification must run first: it
 * builds the shared builder once and, on Android 8.0 and later, registers a silent channel.
 * updateProgress does nothing until that builder exists. updateProgress and cancelNotification
 * both use the same fixed notificationId, so each progress call replaces the previous notification
 * and a cancel removes it.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.core.update.lib.R;

public final class DownloadNotification {
  private Context context;
  private NotificationCompat.Builder builder;
  /**
   * Set once in the constructor; every notify and cancel uses this id, so only one such
   * notification is shown at a time.
   */
  private int notificationId;

  public DownloadNotification(Context context) {
    this.context = context;
    notificationId = 20190716;
  }

  public final void createNotification() {
    if (this.builder == null) {
      // The title is the downloading string directly followed by the app label, so labelRes must
      // point to a valid string resource or getString throws.
      String title = this.context.getString(R.string.update_downloading) + this.context.getString(this.context.getApplicationInfo().labelRes);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        UpdateLogger.debug("DownloadNotification", "createNotificationChannel 26");//创建通知渠道
        NotificationChannel channel = new NotificationChannel(
            "update_lib_chanel_10011",
            context.getString(R.string.update_lable),
            NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sound is cleared and the vibration pattern holds a single 0, so progress updates on
        // this channel stay silent.
        channel.setSound(null, null);// 设置是否应用系统默认
        channel.setVibrationPattern(new long[]{0});// 设置震动
        if (null != manager) {
          manager.createNotificationChannel(channel);
        }
      }
      // The channel id must match the id registered above for the notification to post on that
      // channel.
      this.builder = new NotificationCompat.Builder(this.context, "update_lib_chanel_10011");
      this.builder.setOngoing(false)
          .setAutoCancel(true)
          .setSound(null)
          .setVibrate(new long[]{0})
          .setSmallIcon(R.drawable.ic_update_lib)
          .setTicker(title)
          .setContentTitle(title);
    }
  }

  public final void updateProgress(int progress) {
    if (this.builder != null) {
      // A max of 100 makes progress a percentage: 45 fills the bar to 45 of 100. The value is
      // passed through without clamping.
      this.builder.setProgress(100, progress, false);
      NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.notify(this.notificationId, this.builder.build());
    }
  }

  public final void cancelNotification() {
    UpdateLogger.debug("SystemUtils", "cancelNotification:" + this.notificationId);
    NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(this.notificationId);
  }

}

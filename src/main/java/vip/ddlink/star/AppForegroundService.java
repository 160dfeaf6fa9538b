/*
 * Keeps the app in the foreground by posting an ongoing notification when the service is started.
 * On Android 8.0 and later it first creates the notification channel that the notification uses.
 * The isRunning flag makes repeated start requests skip re-posting until the service is destroyed.
 */
package vip.ddlink.star;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import vip.ddlink.starLite.R;

/**
 * app前台服务
 */
public class AppForegroundService extends Service {

  /**
   * Set only after startForeground and cleared in onDestroy; because it is per instance, a newly
   * created service starts with it false and posts the notification again.
   */
  private boolean isRunning = false;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    Log.d("AppForegroundService", "onDestroy: ");
    super.onDestroy();
    isRunning = false;
    //销毁service关闭前台
    stopForeground(true);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    Log.d("AppForegroundService", "onStartCommand: isRunning = " + isRunning);
    if (isRunning) {
      // Already in the foreground, so the notification is left as it is while the service still
      // asks to be recreated if killed.
      return START_STICKY;
    }

    //兼容android8.0以上
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // This channel id must match the id passed to NotificationCompat.Builder below.
      String CHANNEL_ONE_ID = AppForegroundService.class.getName();
      String CHANNEL_ONE_NAME = AppForegroundService.class.getSimpleName();
      NotificationChannel notificationChannel = new NotificationChannel(
          CHANNEL_ONE_ID, CHANNEL_ONE_NAME,
          NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.setDescription("星粉通前台服务");
      NotificationManager manager = (NotificationManager)
          getSystemService(NOTIFICATION_SERVICE);
      manager.createNotificationChannel(notificationChannel);
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
        AppForegroundService.class.getName());

    builder
        .setContentTitle("星粉通正在后台运行")
        //设置通知内容
        .setContentText("执行任务时请不要退出应用")
        //设置小图标
        .setSmallIcon(R.drawable.ic_logo);
    builder.setOngoing(true);
    builder.setAutoCancel(false);
    // The notification id passed to startForeground must be non-zero.
    startForeground(1, builder.build());

    isRunning = true;
    return START_STICKY;
  }
}

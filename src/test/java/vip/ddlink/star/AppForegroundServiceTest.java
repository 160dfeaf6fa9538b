/*
 * Drives the foreground service under Robolectric and checks that a start returns START_STICKY,
 * creates a notification channel keyed by the service's class name and shows an ongoing
 * notification with id 1 on that channel. A second start after the channel is deleted must neither
 * post a new notification nor recreate the channel, so the foreground setup happens once per
 * service instance. Destroying the service through the controller must then take it out of the
 * foreground.
 */
package vip.ddlink.star;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import vip.ddlink.starLite.R;

@RunWith(RobolectricTestRunner.class)
public class AppForegroundServiceTest {

  @Test
  public void startRunsInTheForegroundOnceUntilDestroyed() {
    ServiceController<AppForegroundService> controller = Robolectric.buildService(AppForegroundService.class).create();
    AppForegroundService service = controller.get();
    // A null intent is passed, so the start must succeed without any intent; start id 1 is
    // arbitrary.
    assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    NotificationManager manager = service.getSystemService(NotificationManager.class);
    NotificationChannel channel = manager.getNotificationChannel(AppForegroundService.class.getName());
    assertEquals("AppForegroundService", channel.getName());
    assertEquals("星粉通前台服务", channel.getDescription());
    ShadowService shadow = shadowOf(service);
    assertEquals(1, shadow.getLastForegroundNotificationId());
    Notification shown = shadow.getLastForegroundNotification();
    assertEquals(channel.getId(), shown.getChannelId());
    assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    assertEquals(R.drawable.ic_logo, shown.getSmallIcon().getResId());
    assertEquals("星粉通正在后台运行", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("执行任务时请不要退出应用", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // Deleting the channel makes a second setup visible: had the service built its notification
    // again, the channel would reappear and a different Notification object would be recorded.
    manager.deleteNotificationChannel(channel.getId());
    assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    assertSame(shown, shadow.getLastForegroundNotification());
    assertTrue(manager.getNotificationChannels().isEmpty());

    // destroy() runs onDestroy, after which the shadow must report the foreground stopped.
    controller.destroy();
    assertTrue(shadow.isForegroundStopped());
  }
}

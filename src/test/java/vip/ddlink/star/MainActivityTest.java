/*
 * Checks MainActivity's lifecycle and its files_plugin methods under Robolectric. JUnit makes a
 * new instance per test, so each test gets a fresh activity already created and resumed, plus the
 * application's AlarmManager shadow, which sees alarms from that activity and from any the test
 * builds. Creation is expected to keep the screen on, hold a wake lock, hand the activity to the
 * Umeng plugin and ask for FOREGROUND_SERVICE with code 555. A granted answer, or an API level
 * below 28, schedules a repeating alarm that starts AppForegroundService, and destroy undoes all
 * of it.
 */
package vip.ddlink.star;

import static android.Manifest.permission.FOREGROUND_SERVICE;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.CookieManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final ShadowAlarmManager alarms =
      shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
  private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

  @Test
  public void createKeepsScreenOnHoldsWakeLockRegistersPluginAndAsksPermission() {
    assertTrue((activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
    PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(lock.isHeld());
    assertEquals("CREATE_TASK", shadowOf(lock).getTag());
    // Any reply other than (none) shows a handler was registered on files_plugin during creation.
    assertNotEquals("(none)", call("getSdPath", null));
    assertSame(activity, UmengCommonSdkPlugin.context);
    // The stub only records the flag, so this checks that the activity turned event processing on.
    assertTrue(UMConfigure.processEvent);
    ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
    assertEquals(555, ask.requestCode);
    assertEquals(FOREGROUND_SERVICE, ask.requestedPermissions[0]);
  }

  @Test
  public void onlyAGrantedAnswerSchedulesTheServiceEveryMinute() {
    // Neither a denial nor an empty answer, as from an interrupted request, may schedule anything.
    activity.onRequestPermissionsResult(555, new String[] {FOREGROUND_SERVICE}, new int[] {PackageManager.PERMISSION_DENIED});
    activity.onRequestPermissionsResult(555, new String[0], new int[0]);
    assertTrue(alarms.getScheduledAlarms().isEmpty());

    activity.onRequestPermissionsResult(555, new String[] {FOREGROUND_SERVICE}, new int[] {PackageManager.PERMISSION_GRANTED});
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // 60_000 ms is one minute; RTC_WAKEUP fires on wall-clock time and wakes the device.
    assertEquals(60_000, alarm.interval);
    assertEquals(AppForegroundService.class.getName(),
        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void belowPTheAlarmStartsTheServiceUnasked() {
    // SDK_INT 27 is one level below P. The field's activity was built at the default level and
    // only asked for permission, so the first scheduled alarm belongs to the activity built here,
    // which asked for nothing.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
    Robolectric.setupActivity(MainActivity.class);
    assertEquals(AppForegroundService.class.getName(),
        shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void destroyUndoesWhatCreateAndAnEarlierGrantSetUp() {
    // With the permission already held at build time, the activity asks nothing and schedules the
    // alarm during creation.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FOREGROUND_SERVICE);
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity granted = main.get();
    assertNull(shadowOf(granted).getLastRequestedPermission());
    // Exactly one alarm, because the field's activity was built before the grant and scheduled
    // none.
    assertEquals(1, alarms.getScheduledAlarms().size());

    // Runs pause, stop and destroy in order; destroy must clear the keep-screen-on flag, release
    // the wake lock, report the kill to MobclickAgent, cancel the alarm and stop the service.
    main.pause().stop().destroy();
    assertEquals(0, granted.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertSame(granted, MobclickAgent.killedBy);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    assertEquals(AppForegroundService.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
  }

  @Test
  public void getCookieRepliesTheStoredCookieOfThatUrl() {
    CookieManager.getInstance().setCookie("https://a.test/", "sid=42");
    // Cookies are kept per URL; a URL with no cookie replies null.
    assertEquals("sid=42", call("getCookie", "https://a.test/"));
    assertNull(call("getCookie", "https://b.test/"));
  }

  @Test
  public void getSdPathRepliesTheExternalStorageDirectory() {
    assertEquals(Environment.getExternalStorageDirectory().getPath(), call("getSdPath", null));
  }

  @Test
  public void openAppSettingsAsksForTheExemptionOnlyWhileNotExempt() {
    ShadowActivity screens = shadowOf(activity);
    screens.clearNextStartedActivities();
    // The reply is null rather than (none), so the method answers even when it opens a screen.
    assertNull(call("openAppSettings", null));
    Intent asked = screens.getNextStartedActivity();
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
    // The data URI names the app's own package, so the request is for this app's exemption.
    assertEquals("package:vip.ddlink.starLite", asked.getDataString());

    // Once the PowerManager shadow reports the package exempt, a second call must open nothing.
    shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("vip.ddlink.starLite", true);
    call("openAppSettings", null);
    assertNull(screens.getNextStartedActivity());
  }

  @Test
  public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
    File apk = new File(Environment.getExternalStorageDirectory(), "app.apk");
    Files.write(apk.toPath(), new byte[] {42});
    ShadowActivity screens = shadowOf(activity);
    screens.clearNextStartedActivities();
    // Without any activity for the install intent, installApk replies false and starts nothing.
    assertEquals(false, call("installApk", apk.getPath()));
    assertNull(screens.getNextStartedActivity());

    Launch.addInstaller(activity.getPackageManager());
    assertEquals(true, call("installApk", apk.getPath()));
    Intent opened = screens.getNextStartedActivity();
    // The expected URI shows the app's file provider exposing the storage root under the external
    // segment, so app.apk there becomes /external/app.apk.
    assertEquals("content://vip.ddlink.starLite.file_provider/external/app.apk", opened.getDataString());
    // Exactly these two flags: a new task for the installer, and read access to the content URI.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, opened.getFlags());
    // Reading back through the content resolver proves the URI resolves to the written file, whose
    // single byte is 42.
    assertEquals(42, activity.getContentResolver().openInputStream(opened.getData()).read());
  }

  private Object call(String method, Object argument) {
    return Launch.call(activity, method, argument);
  }
}

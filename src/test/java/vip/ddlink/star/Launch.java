/*
 * Runs the app as a scripted session on Robolectric rather than asserting anything. It builds
 * MainActivity, answers its permission request, replays calls on the files_plugin channel, fires
 * the scheduled alarm up to twice and tears the activity down, printing each outcome with a
 * [launch] prefix. System properties steer the run: sdcard sets the external storage root,
 * permission=denied refuses the request, cookie seeds a cookie, installer adds a package installer
 * and calls lists the channel calls. MainActivityTest reuses the static helpers call and
 * addInstaller.
 */
package vip.ddlink.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import io.flutter.plugin.common.MethodCall;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app's start, with Robolectric as the host; the README has its command and settings. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void start() throws Exception {
    // Prints the log lines captured so far, then streams every later log line to standard output
    // as it is written.
    ShadowLog.getLogs().forEach(l -> System.out.println(l.tag + ": " + l.msg));
    ShadowLog.stream = System.out;
    Application app = RuntimeEnvironment.getApplication();
    // Set before the activity is built, so the chosen storage root is in place from its creation
    // on.
    if (System.getProperty("sdcard") != null) {
      ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard")));
    }
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = main.get();

    ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
    if (ask != null) {
      // Any value other than exactly denied, including no property at all, counts as granted.
      boolean granted = !"denied".equals(System.getProperty("permission"));
      if (granted) {
        // Granted in the application shadow first, so permission checks made inside
        // onRequestPermissionsResult agree with the answer passed to it.
        shadowOf(app).grantPermissions(ask.requestedPermissions);
      }
      print("permission request " + ask.requestCode + " answered: " + (granted ? "granted" : "denied"));
      activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
          new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    if (System.getProperty("cookie") != null) {
      String[] cookie = System.getProperty("cookie").split(" ", 2);
      CookieManager.getInstance().setCookie(cookie[0], cookie[1]);
    }
    if (Boolean.getBoolean("installer")) {
      addInstaller(app.getPackageManager());
    }
    // Drops activities started during creation, so an activity read after each call below was
    // opened by that call.
    shadowOf(activity).clearNextStartedActivities();
    for (String call : System.getProperty("calls", "").split(";")) {
      if (call.isEmpty()) {
        continue;
      }
      // The limit of 2 keeps any further = signs inside the argument.
      String[] c = call.split("=", 2);
      try {
        print(call + " replied: " + call(activity, c[0], c.length > 1 ? c[1] : null));
      } catch (RuntimeException e) {
        print(call + " failed: " + e);
      }
      Intent screen = shadowOf(activity).getNextStartedActivity();
      if (screen != null) {
        print("opens " + screen.getAction() + " " + screen.getData() + " flags 0x" + Integer.toHexString(screen.getFlags()));
      }
    }

    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    ServiceController<? extends Service> service = null;
    // At most two alarms are fired, one per simulated minute; the loop index also serves as the
    // start id given to the service.
    for (int minute = 1; minute <= 2; minute++) {
      ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
      if (alarm == null) {
        print("no alarm is scheduled");
        break;
      }
      alarms.fireAlarm(alarm);
      Intent started = shadowOf(app).getNextStartedService();
      // interval is in milliseconds, so a 60000 ms repeat prints as every 60 s.
      print("alarm fired (every " + alarm.interval / 1000 + " s): starts " + started.getComponent().getClassName());
      // The service is built once, from the first alarm's intent; the second alarm reaches the
      // same instance through startCommand again.
      if (service == null) {
        Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        service = Robolectric.buildService(type, started).create();
      }
      service.withIntent(started).startCommand(0, minute);
      Notification shown = shadowOf(service.get()).getLastForegroundNotification();
      print("foreground notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
          + " / " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    activity.finish();
    main.pause().stop().destroy();
    // Prints whether the alarm outlived the activity; MainActivityTest expects destroy to cancel
    // it.
    print("alarm still scheduled after destroy: " + !alarms.getScheduledAlarms().isEmpty());
    Intent stopped = shadowOf(app).getNextStoppedService();
    print("service stopped: " + (stopped == null ? "none" : stopped.getComponent().getClassName()));
    // The service is destroyed only if the activity asked to stop it and an alarm had built one.
    if (stopped != null && service != null) {
      service.destroy();
    }
  }

  /** Sends a call on files_plugin through the engine's messenger, as the Dart UI does. */
  static Object call(MainActivity activity, String method, Object argument) {
    // A one-element array lets the lambda store the reply; it stays (none) if no handler is set on
    // the channel or the handler does not reply during send.
    Object[] reply = {"(none)"};
    activity.getFlutterEngine().getDartExecutor().send("files_plugin", new MethodCall(method, argument), r -> reply[0] = r);
    return reply[0];
  }

  /** A device with a package installer: an activity for the APK VIEW intent. */
  static void addInstaller(PackageManager packageManager) throws Exception {
    // A made-up installer component; only its intent filter matters for resolving the install
    // intent.
    ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
    IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
    apk.addCategory(Intent.CATEGORY_DEFAULT);
    // The activity must exist before a filter can be attached; VIEW with the APK MIME type plus
    // DEFAULT category lets an implicit install intent resolve to it.
    shadowOf(packageManager).addActivityIfNotPresent(installer);
    shadowOf(packageManager).addIntentFilterForActivity(installer, apk);
  }

  private static void print(String line) {
    System.out.println("[launch] " + line);
  }
}

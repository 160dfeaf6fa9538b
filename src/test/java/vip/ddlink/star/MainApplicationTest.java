package vip.ddlink.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import com.umeng.commonsdk.UMConfigure;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  @Test
  public void startPreInitsUmengAndLogsTheDeviceInfo() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    assertSame(app, UMConfigure.context);
    assertTrue(UMConfigure.logEnabled);
    String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    List<String> logs = ShadowLog.getLogsForTag("UMLog").stream().map(l -> l.msg).collect(Collectors.toList());
    assertTrue(logs.contains("UMConfigure.init@MainApplication"));
    assertTrue(logs.contains("UMConfigure.init@devinfo0:" + id));
  }
}

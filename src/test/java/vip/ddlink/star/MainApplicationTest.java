/*
 * Checks that starting the application pre-initialises Umeng with itself as context, turns its
 * logging on and logs, under the UMLog tag, a marker line and both strings getTestDeviceInfo
 * returns. The expected lines are built from that same call, so the test holds whatever those
 * values are.
 */
package vip.ddlink.star;

import static org.junit.Assert.*;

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
    String[] info = UMConfigure.getTestDeviceInfo(app);
    List<String> logs = ShadowLog.getLogsForTag("UMLog").stream().map(l -> l.msg).collect(Collectors.toList());
    assertTrue(logs.contains("UMConfigure.init@MainApplication"));
    assertTrue(logs.contains("UMConfigure.init@devinfo0:" + info[0]));
    assertTrue(logs.contains("UMConfigure.init@devinfo1:" + info[1]));
  }
}

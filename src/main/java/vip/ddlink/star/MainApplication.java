/*
 * Runs Umeng pre-initialization as soon as the application is created, after the Flutter
 * application setup in super.onCreate, then turns on SDK logging and logs two test-device info
 * entries.
 */
package vip.ddlink.star;

import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import io.flutter.app.FlutterApplication;

public final class MainApplication  extends FlutterApplication {

  @Override
  public void onCreate() {
    super.onCreate();
//    提前一点初始化
    UMConfigure.preInit(this, null, null);
    //开启日志
    UMConfigure.setLogEnabled(true);
    //输出测试设备信息
    Log.i("UMLog", "UMConfigure.init@MainApplication");
    String[] devinfo = UMConfigure.getTestDeviceInfo(this);
    Log.i("UMLog", "UMConfigure.init@devinfo0:" + devinfo[0]);
    Log.i("UMLog", "UMConfigure.init@devinfo1:" + devinfo[1]);
  }
}

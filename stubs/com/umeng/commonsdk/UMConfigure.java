// Stand-in for the Umeng analytics SDK (not served): keeps what it is given and logs it.
package com.umeng.commonsdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Static fields hold the last values passed in, and getTestDeviceInfo reads the Android ID and
 * Wi-Fi MAC address.
 */
public final class UMConfigure {
  public static Context context;
  public static boolean logEnabled;
  public static boolean processEvent;

  public static void preInit(Context context, String appkey, String channel) {
    UMConfigure.context = context;
    Log.i("UMLog", "preInit appkey=" + appkey + " channel=" + channel);
  }

  public static void setLogEnabled(boolean enabled) {
    logEnabled = enabled;
  }

  public static void setProcessEvent(boolean enabled) {
    processEvent = enabled;
    Log.i("UMLog", "setProcessEvent " + enabled);
  }

  public static String[] getTestDeviceInfo(Context context) {
    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    return new String[] {
      Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
      wifi.getConnectionInfo().getMacAddress()
    };
  }
}

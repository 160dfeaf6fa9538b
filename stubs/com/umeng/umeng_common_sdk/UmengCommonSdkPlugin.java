// Stand-in for the Umeng Flutter plugin (not served): keeps the context it is given and logs it.
package com.umeng.umeng_common_sdk;

import android.content.Context;
import android.util.Log;

public final class UmengCommonSdkPlugin {
  public static Context context;

  public static void setContext(Context context) {
    UmengCommonSdkPlugin.context = context;
    Log.i("UMLog", "UmengCommonSdkPlugin.setContext " + context);
  }
}

// Stand-in for the Umeng analytics SDK (not served): keeps what it is given and logs it.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
  public static Context killedBy;

  public static void onKillProcess(Context context) {
    killedBy = context;
    Log.i("UMLog", "onKillProcess " + context);
  }
}

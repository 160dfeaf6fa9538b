// Stand-in for the Flutter embedding, the host of the Dart UI (not served).
package io.flutter;

public final class Log {
  public static void d(String tag, String message) {
    android.util.Log.d(tag, message);
  }

  public static void e(String tag, String message, Throwable error) {
    android.util.Log.e(tag, message, error);
  }
}

// Stand-in for the Flutter embedding, the host of the Dart UI (not served).
package io.flutter.embedding.engine.plugins.activity;

public class ActivityPluginBinding {
  public final android.app.Activity activity;

  public ActivityPluginBinding(android.app.Activity activity) {
    this.activity = activity;
  }
}

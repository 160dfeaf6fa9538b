// Stand-in for the Flutter embedding, the host of the Dart UI (not served).
package io.flutter.embedding.engine;

import android.app.Activity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
  private final BinaryMessenger dartExecutor = new BinaryMessenger();
  private final Activity activity;
  private final Plugins plugins = new Plugins();

  public FlutterEngine(Activity activity) {
    this.activity = activity;
  }

  public Plugins getPlugins() {
    return plugins;
  }

  public BinaryMessenger getDartExecutor() {
    return dartExecutor;
  }

  public class Plugins {
    /**
     * Unlike Flutter, which skips a plugin class already added, this stub keeps no list and
     * attaches each one.
     */
    public void add(FlutterPlugin plugin) {
      plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(dartExecutor));
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
      }
    }
  }
}

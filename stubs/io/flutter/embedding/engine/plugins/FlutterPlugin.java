// Stand-in for the Flutter embedding, the host of the Dart UI (not served).
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
  void onAttachedToEngine(FlutterPluginBinding binding);

  void onDetachedFromEngine(FlutterPluginBinding binding);

  class FlutterPluginBinding {
    public final BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(BinaryMessenger binaryMessenger) {
      this.binaryMessenger = binaryMessenger;
    }
  }
}

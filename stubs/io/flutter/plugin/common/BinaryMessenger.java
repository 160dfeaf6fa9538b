// Stand-in for the Flutter embedding, the host of the Dart UI (not served).
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }

  /** The Dart side's way in. */
  public void send(String channel, MethodCall call, MethodChannel.Result reply) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler != null) {
      handler.onMethodCall(call, reply);
    }
  }
}

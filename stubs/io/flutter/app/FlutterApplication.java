// Stand-in for the Flutter embedding, the host of the Dart UI (not served).
package io.flutter.app;

public class FlutterApplication extends android.app.Application {}

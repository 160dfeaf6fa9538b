// Stand-in for the Flutter embedding, the host of the Dart UI (not served).
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}

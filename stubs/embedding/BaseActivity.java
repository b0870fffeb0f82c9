// Stand-in for the Flutter embedding's activity: the Flutter engine and its Dart side are a host
// that can't run here. It starts the engine's configuration and keeps the channels made on it.
package embedding;

import android.app.Activity;
import android.os.Bundle;

import channels.ChannelSender;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
  public final Map<String, ChannelSender> channels = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    configureFlutterEngine();
  }

  /**
   * Empty here; Flutter's takes the engine and registers the generated plugins.
   */
  public void configureFlutterEngine() {
  }
}

// Stand-in for a Flutter method channel: the Flutter engine and its Dart side are a host that
// can't run here. A caller playing Dart reads the calls sent to Dart and sends calls in.
package channels;

import embedding.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public final class ChannelSender {
  public final List<MethodCall> sent = new ArrayList<>();
  private MethodCallHandler handler;

  public ChannelSender(BaseActivity activity, String name) {
    activity.channels.put(name, this);
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    this.handler = handler;
  }

  /**
   * Only records the call; unlike Flutter, nothing reaches Dart and callback is never called.
   */
  public void invokeMethod(String method, Object arguments, MethodResult callback) {
    sent.add(new MethodCall(method, arguments));
  }

  /** A method call from Dart, handed to the handler with the caller's reply. */
  public void receive(String method, Object arguments, MethodResult result) {
    handler.onMethodCall(result, new MethodCall(method, arguments));
  }
}

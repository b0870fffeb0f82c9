// Stand-in for a Flutter method channel: the Flutter engine and its Dart side are a host that
// can't run here. A caller playing Dart reads the calls sent to Dart and sends calls in.
package channels;

import embedding.BaseActivity;

import i2.h_2;

import java.util.ArrayList;
import java.util.List;

import y2.a_2;
import y2.o_2;

public final class ChannelSender {
  public final List<a_2> sent = new ArrayList<>();
  private o_2 handler;

  public ChannelSender(BaseActivity activity, String name) {
    activity.channels.put(name, this);
  }

  public void setMethodCallHandler(o_2 handler) {
    this.handler = handler;
  }

  public void invokeMethod(String method, Object arguments, h_2 callback) {
    sent.add(new a_2(method, arguments));
  }

  /** A method call from Dart, handed to the handler with the caller's reply. */
  public void receive(String method, Object arguments, h_2 result) {
    handler.p(result, new a_2(method, arguments));
  }
}

/*
 * call finds the sender that the activity registered under the channel name and passes this object
 * as the result. reply then holds the handler's answer.
 */
package com.dorletix.dorletix;

import channels.MethodResult;

/** Plays the Dart side: sends a method call in on a channel of the activity and keeps the reply. */
final class Dart implements MethodResult {
  static final String HOME_WIDGET = "com.dorletix.dorletix/home_widget";
  /**
   * Stays "no reply" until answered, which awaitReply polls for; success(null) makes it null.
   */
  Object reply = "no reply";

  static Dart call(MainActivity activity, String channel, String method, Object arguments) {
    var dart = new Dart();
    activity.channels.get(channel).receive(method, arguments, dart);
    return dart;
  }

  @Override
  public void success(Object result) {
    reply = result;
  }

  @Override
  public void notImplemented() {
    reply = "not implemented";
  }
}

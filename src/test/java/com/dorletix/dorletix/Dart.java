package com.dorletix.dorletix;

import i2.h_2;

/** Plays the Dart side: sends a method call in on a channel of the activity and keeps the reply. */
final class Dart implements h_2 {
  static final String HOME_WIDGET = "com.dorletix.dorletix/home_widget";
  Object reply = "no reply";

  static Dart call(MainActivity activity, String channel, String method, Object arguments) {
    var dart = new Dart();
    activity.channels.get(channel).receive(method, arguments, dart);
    return dart;
  }

  @Override
  public void d(Object result) {
    reply = result;
  }

  @Override
  public void b() {
    reply = "not implemented";
  }
}

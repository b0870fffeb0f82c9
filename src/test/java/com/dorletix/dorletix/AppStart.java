/*
 * Runs as a Robolectric test with no assertions. It builds the activity through create, start and
 * resume from the widget tap intent with ACTION_MAIN added. It prints the home_widget channel's
 * first reply to standard output.
 */
package com.dorletix.dorletix;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, with the widget's extras from -Dmedia and -Dscope when
 * given, then plays Dart's first call over the home_widget channel and prints the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() {
    // An unset -D property puts a null extra, which getStringExtra reads back as null.
    var intent = MainActivityTest.widgetTap(System.getProperty("media"), System.getProperty("scope"))
        .setAction(Intent.ACTION_MAIN);
    var activity = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().get();
    System.out.println("getInitialWidgetLaunchPayload -> "
        + Dart.call(activity, Dart.HOME_WIDGET, "getInitialWidgetLaunchPayload", null).reply);
  }
}

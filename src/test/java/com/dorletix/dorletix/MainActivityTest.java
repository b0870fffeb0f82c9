/*
 * Robolectric tests of MainActivity's channel handlers. widgetTap builds the intent that a widget
 * tap carries, and launch runs the activity through setup. The tests then call the home_widget and
 * haptics channels through Dart and inspect what the activity sent toward Dart on a new intent.
 * For frame extraction they register fake metadata and a frame with ShadowMediaMetadataRetriever,
 * then poll the main looper until the reply arrives.
 */
package com.dorletix.dorletix;

import static com.dorletix.dorletix.Dart.HOME_WIDGET;
import static com.dorletix.dorletix.Dart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Null arguments still put the extra keys, with null values, which getStringExtra returns as
   * null.
   */
  static Intent widgetTap(String mediaId, String scope) {
    return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("dorletix_widget_media_id", mediaId)
        .putExtra("dorletix_widget_scope_ids", scope);
  }

  static MainActivity launch(Intent intent) {
    // setup runs create, start, postCreate, resume and visible, so configureFlutterEngine has run
    // before the first call.
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  @Test
  public void widgetLaunchIsHandedOutOnce() {
    var activity = launch(widgetTap("m", " a, ,b "));
    // The scope text " a, ,b " must come back as [a, b], trimmed and with the blank entry dropped,
    // in a Map with exactly these two keys.
    assertEquals(Map.of("mediaId", "m", "scopeMediaIds", List.of("a", "b")),
        call(activity, HOME_WIDGET, "getInitialWidgetLaunchPayload", null).reply);
    // The same activity answers null the second time, so a launch payload that was taken is not
    // handed out again.
    assertNull(call(activity, HOME_WIDGET, "getInitialWidgetLaunchPayload", null).reply);

    // Without a media id, the first scope id is the launch.
    activity = launch(widgetTap(null, "x,y"));
    assertEquals("x", call(activity, HOME_WIDGET, "getInitialWidgetMediaId", null).reply);
    // The media id call is just as single-use.
    assertNull(call(activity, HOME_WIDGET, "getInitialWidgetMediaId", null).reply);
  }

  @Test
  public void tapOnRunningAppGoesToDart() {
    var controller = Robolectric.buildActivity(MainActivity.class).setup();
    // newIntent on a running activity must send onWidgetMediaTapped toward Dart. A null scope
    // becomes a list of the media id alone.
    controller.newIntent(widgetTap("t", null));
    // sent is the channel stub's record of calls made toward Dart.
    var sent = controller.get().methodChannel.sent;
    assertEquals(1, sent.size());
    assertEquals("onWidgetMediaTapped", sent.get(0).method);
    assertEquals(Map.of("mediaId", "t", "scopeMediaIds", List.of("t")), sent.get(0).arguments);
  }

  @Test
  public void hapticsChannelVibratesOnDelete() {
    var activity = launch(widgetTap(null, null));
    assertNull(call(activity, "com.dorletix.dorletix/haptics", "delete", null).reply);
    // 35 ms is the vibration length expected for delete, as recorded by Robolectric's shadow
    // Vibrator.
    assertEquals(35, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    // Dart records notImplemented as "not implemented".
    assertEquals("not implemented", call(activity, "com.dorletix.dorletix/haptics", "other", null).reply);
  }

  @Test
  public void extractsVideoFrameAsJpeg() throws InterruptedException {
    var activity = launch(widgetTap(null, null));
    var video = DataSource.toDataSource(activity,
        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7));
    // "10000" ms at fraction 0.5 asks for 5,000,000 us, the time at which the 64x48 frame is
    // registered.
    ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
    ShadowMediaMetadataRetriever.addFrame(video, 5_000_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

    var bytes = (byte[]) awaitReply(call(activity, HOME_WIDGET, "extractRandomVideoFrame",
        Map.of("mediaId", "7", "frameFraction", 0.5)));
    var frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    // JPEG keeps the dimensions, so the decoded frame must be 64x48.
    assertEquals("64x48", frame.getWidth() + "x" + frame.getHeight());
    // Id 8, with no registered media and no frameFraction, must still get an answer, and that
    // answer is null.
    assertNull(awaitReply(call(activity, HOME_WIDGET, "extractRandomVideoFrame", Map.of("mediaId", "8"))));
  }

  /**
   * Polls up to 500 times, 10 ms apart, for about 5 s in all. Each pass runs the queued
   * main-looper tasks, so that replies posted with runOnUiThread are delivered. If none arrives,
   * it returns "no reply".
   */
  static Object awaitReply(Dart dart) throws InterruptedException {
    for (int i = 0; i < 500 && "no reply".equals(dart.reply); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return dart.reply;
  }
}

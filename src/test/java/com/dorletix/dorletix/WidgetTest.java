/*
 * Robolectric tests of the widget path, from the home_widget channel to drawn RemoteViews. setUp
 * starts the activity and opens the same prefs file that WidgetUpdater reads. Tests place widgets
 * through ShadowAppWidgetManager and send updateWidget with a generated JPEG, two 20x20 grid
 * thumbnails and a box at leftFraction 0.9, widthFraction 0.5. They then read the inflated views,
 * follow clicks and check the stored fractions.
 */
package com.dorletix.dorletix;

import static com.dorletix.dorletix.Dart.HOME_WIDGET;
import static com.dorletix.dorletix.Dart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  MainActivity activity;
  AppWidgetManager manager;
  ShadowAppWidgetManager widgets;
  SharedPreferences prefs;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    manager = AppWidgetManager.getInstance(activity);
    widgets = shadowOf(manager);
    // Same name and mode as WidgetUpdater's prefs, so the test reads and seeds what the widget
    // reads.
    prefs = activity.getSharedPreferences("dorletix_home_widget_prefs", Context.MODE_PRIVATE);
  }

  /**
   * A blank bitmap of the given size as JPEG bytes; only the dimensions matter here.
   */
  static byte[] jpeg(int width, int height) {
    var out = new ByteArrayOutputStream();
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }

  /**
   * Only leftFraction and widthFraction of the box are sent. The reply is the handler's answer,
   * which the tests expect to be true or false.
   */
  Object updateWidget(byte[] thumbnail) {
    return call(activity, HOME_WIDGET, "updateWidget", Map.of("mediaId", "m", "title", "T",
        "thumbnailBytes", thumbnail, "gridThumbnails", List.of(jpeg(20, 20), jpeg(20, 20)),
        "scopeMediaIds", List.of("m", "n"), "leftFraction", 0.9, "widthFraction", 0.5)).reply;
  }

  static String imageSize(android.view.View widget, int id) {
    // The casts rely on setImageViewBitmap having left a BitmapDrawable in the view.
    var image = ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    return image.getWidth() + "x" + image.getHeight();
  }

  static String title(android.view.View widget) {
    return ((TextView) widget.findViewById(R.id.widget_title)).getText().toString();
  }

  @Test
  public void updateWidgetDrawsPlacedWidgets() {
    int wide = widgets.createWidget(DorletixMemoryWidgetProvider.class, R.layout.dorletix_widget);
    int large = widgets.createWidget(DorletixMemoryWidgetLargeProvider.class, R.layout.dorletix_widget);
    assertEquals(true, updateWidget(jpeg(100, 80)));

    var view = widgets.getViewFor(wide);
    assertEquals("T", title(view));
    // The box at 0.9 of the width is moved left to stay inside the image.
    assertEquals("50x36", imageSize(view, R.id.widget_image));
    // Two thumbnails fill one row of three 96-pixel cells, giving 288x96.
    assertEquals("288x96", imageSize(widgets.getViewFor(large), R.id.widget_grid));

    // The click fires the open PendingIntent, and the shadow application records the started
    // intent instead of running it.
    view.performClick();
    var opened = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("m", opened.getStringExtra("dorletix_widget_media_id"));
    // The expected scope extra is the CSV of scopeMediaIds [m, n].
    assertEquals("m,n", opened.getStringExtra("dorletix_widget_scope_ids"));
  }

  @Test
  public void emptyThumbnailWritesNothing() {
    // An empty thumbnail must be refused: the reply is false, and neither prefs nor the source
    // file are written.
    assertEquals(false, updateWidget(new byte[0]));
    assertFalse(prefs.contains("mediaId"));
    assertFalse(new File(activity.getFilesDir(), "dorletix_widget_source.jpg").exists());
  }

  @Test
  public void rerollMovesCropInsideImageButRegularUpdateWaits() {
    int id = widgets.createWidget(DorletixMemoryWidgetProvider.class, R.layout.dorletix_widget);
    updateWidget(jpeg(100, 80));
    // The reroll click sends its broadcast to the provider. Idling the main looper delivers it
    // before the prefs are read.
    widgets.getViewFor(id).findViewById(R.id.widget_reroll).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    float left = prefs.getFloat("leftFraction", 0.9f);
    // A new left is drawn below 1 - 0.5, so it can never stay 0.9, and the box's right edge stays
    // within the image.
    assertNotEquals(0.9f, left, 0f);
    assertTrue(left + 0.5f <= 1f);

    // A plain onUpdate must leave leftFraction as the reroll stored it.
    widgets.getAppWidgetProviderFor(id).onUpdate(activity, manager, new int[] {id});
    assertEquals(left, prefs.getFloat("leftFraction", 0f), 0f);
  }

  @Test
  public void stopAfterWidgetLaunchRerolls() throws InterruptedException {
    updateWidget(jpeg(100, 80));
    // A last move at 1 ms after the epoch is old enough for any age limit, and 1 is the value the
    // loop waits to see replaced.
    prefs.edit().putLong("lastRotatedAtMs", 1L).apply();
    var controller = Robolectric.buildActivity(MainActivity.class, MainActivityTest.widgetTap("m", null)).setup();
    controller.stop();
    // Polls up to 500 times, 10 ms apart, without idling the looper, for a new timestamp after the
    // stop.
    for (int i = 0; i < 500 && prefs.getLong("lastRotatedAtMs", 1L) == 1L; i++) {
      Thread.sleep(10);
    }
    assertNotEquals(1L, prefs.getLong("lastRotatedAtMs", 1L));
  }

  @Test
  public void requestPinWidgetPicksProvider() {
    widgets.setRequestPinAppWidgetSupported(true);
    // Each map must pin its own provider: 2x2 goes to the small one even with full_frame, 4x4 goes
    // to the large one, and full_frame alone goes to the full-frame one. Map.of order is
    // unspecified, which is fine because each check counts only its own provider.
    var picks = Map.of(DorletixMemoryWidgetSmallProvider.class, Map.of("sizePreset", "2x2", "displayMode", "full_frame"),
        DorletixMemoryWidgetLargeProvider.class, Map.of("sizePreset", "4x4"),
        DorletixMemoryWidgetFullFrameProvider.class, Map.of("displayMode", "full_frame"));
    picks.forEach((provider, arguments) -> {
      assertEquals(true, call(activity, HOME_WIDGET, "requestPinWidget", arguments).reply);
      assertEquals(1, manager.getAppWidgetIds(new ComponentName(activity, provider)).length);
    });

    int id = widgets.createWidget(DorletixMemoryWidgetProvider.class, R.layout.dorletix_widget);
    prefs.edit().putString("title", "refreshed").apply();
    widgets.setRequestPinAppWidgetSupported(false);
    // With pinning unsupported the reply must be false, yet the placed widget is still redrawn
    // from prefs and shows the title seeded just before.
    assertEquals(false, call(activity, HOME_WIDGET, "requestPinWidget", Map.of()).reply);
    assertEquals("refreshed", title(widgets.getViewFor(id)));
  }
}

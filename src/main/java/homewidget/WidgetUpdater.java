/*
 * Renders the home screen widgets from one shared preferences file and from image files in the
 * app's files directory. refreshAll builds one RemoteViews for each provider class that has placed
 * widgets. buildViews reads the stored texts and display mode, crops the source image to the
 * stored focus box when zooming, and adds a thumbnail grid for the large provider. scheduleUpdate
 * only rewrites the box position and its timestamp, so a refreshAll must follow before the widgets
 * show the change. Taps open MainActivity with the stored ids, or send a reroll broadcast to the
 * provider that drew the widget.
 */
package homewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.RemoteViews;

import com.dorletix.dorletix.DorletixMemoryWidgetFullFrameProvider;
import com.dorletix.dorletix.DorletixMemoryWidgetLargeProvider;
import com.dorletix.dorletix.DorletixMemoryWidgetProvider;
import com.dorletix.dorletix.DorletixMemoryWidgetSmallProvider;
import com.dorletix.dorletix.MainActivity;
import com.dorletix.dorletix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class WidgetUpdater {
  /**
   * refreshAll redraws only the provider classes listed here.
   */
  private static final Class<?>[] PROVIDERS = {
    DorletixMemoryWidgetProvider.class,
    DorletixMemoryWidgetSmallProvider.class,
    DorletixMemoryWidgetLargeProvider.class,
    DorletixMemoryWidgetFullFrameProvider.class
  };
  /**
   * The side of each grid cell in pixels, so the grid image is 3 * 96 = 288 pixels wide.
   */
  private static final int GRID_CELL = 96;

  /**
   * Thumbnails are numbered from 0. grid reads indexes 0 to gridCount - 1 under exactly these
   * names.
   */
  public static File gridThumbnailFile(Context context, int index) {
    return new File(context.getFilesDir(), "dorletix_widget_grid_" + index + ".jpg");
  }

  public static void refreshAll(Context context) {
    var appWidgetManager = AppWidgetManager.getInstance(context);
    for (Class<?> provider : PROVIDERS) {
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider));
      // Providers with no placed widgets are skipped, so no views are built for them.
      if (appWidgetIds.length > 0) {
        // Every widget of one provider gets the same views, built once per provider.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, provider));
      }
    }
  }

  /**
   * Moves the focus box of the shown media to a new random place inside the image, keeping its
   * size, once the current box is at least minAgeMs old. A null mediaId means whatever is shown.
   */
  public static void scheduleUpdate(Context context, String mediaId, long minAgeMs) {
    var prefs = prefs(context);
    var shownMediaId = prefs.getString("mediaId", null);
    long now = System.currentTimeMillis();
    // The box stays put when no media is shown, when mediaId names a media other than the shown
    // one, or when the last move is younger than minAgeMs. A missing lastRotatedAtMs reads as 0,
    // the epoch.
    if (shownMediaId == null
        || mediaId != null && !mediaId.equals(shownMediaId)
        || now - prefs.getLong("lastRotatedAtMs", 0L) < minAgeMs) {
      return;
    }
    var random = new Random();
    // Left and top are drawn in [0, 1 - size), so the box always ends inside the image; for
    // example, width 0.5 gives a left below 0.5. The size is clamped only for this sum, and the
    // stored size stays as it was. apply updates the in-memory prefs at once and writes them to
    // disk later.
    prefs.edit()
        .putFloat("leftFraction", random.nextFloat() * (1f - clamp(prefs.getFloat("widthFraction", 0.45f), 0f, 1f)))
        .putFloat("topFraction", random.nextFloat() * (1f - clamp(prefs.getFloat("heightFraction", 0.45f), 0f, 1f)))
        .putLong("lastRotatedAtMs", now)
        .apply();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("dorletix_home_widget_prefs", Context.MODE_PRIVATE);
  }

  /**
   * Reads everything from prefs on each build, so the views show whatever was stored last; missing
   * strings show as empty text.
   */
  private static RemoteViews buildViews(Context context, Class<?> provider) {
    var prefs = prefs(context);
    var views = new RemoteViews(context.getPackageName(), R.layout.dorletix_widget);
    views.setTextViewText(R.id.widget_title, prefs.getString("title", ""));
    views.setTextViewText(R.id.widget_subtitle, prefs.getString("subtitle", ""));
    views.setTextViewText(R.id.widget_focus_label, prefs.getString("focusLabel", ""));
    // Zoom is on when displayMode is unset. It is never on for the full-frame provider, which
    // always shows the whole source.
    boolean zoom = provider != DorletixMemoryWidgetFullFrameProvider.class
        && "zoom_detail".equals(prefs.getString("displayMode", "zoom_detail"));
    views.setViewVisibility(R.id.widget_focus_label, zoom ? View.VISIBLE : View.GONE);

    // A missing or undecodable source file leaves the image view unset, so the views carry no
    // image for it.
    var source = BitmapFactory.decodeFile(context.getFilesDir() + "/dorletix_widget_source.jpg");
    if (source != null) {
      views.setImageViewBitmap(R.id.widget_image, zoom ? crop(source, prefs) : source);
    }
    // Only the large provider gets a grid. grid gives null when no thumbnail decodes, and the grid
    // view is then hidden.
    var grid = provider == DorletixMemoryWidgetLargeProvider.class ? grid(context, prefs.getInt("gridCount", 0)) : null;
    if (grid != null) {
      views.setImageViewBitmap(R.id.widget_grid, grid);
    }
    views.setViewVisibility(R.id.widget_grid, grid != null ? View.VISIBLE : View.GONE);

    // Missing ids are sent as empty strings, not left out as extras.
    var open = new Intent(context, MainActivity.class)
        .putExtra("dorletix_widget_media_id", prefs.getString("mediaId", ""))
        .putExtra("dorletix_widget_scope_ids", prefs.getString("scopeMediaIdsCsv", ""));
    // Request code 0 with FLAG_UPDATE_CURRENT means each build replaces the extras of the one
    // matching PendingIntent, so a tap delivers the ids from the latest build.
    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, open, flags));
    // The explicit class sends the broadcast only to the provider that drew this widget. Because
    // the intents differ by component, each provider's PendingIntent stays apart even with request
    // code 0.
    var reroll = new Intent("com.dorletix.dorletix.ACTION_REROLL_WIDGET_CROP").setClass(context, provider);
    views.setOnClickPendingIntent(R.id.widget_reroll, PendingIntent.getBroadcast(context, 0, reroll, flags));
    return views;
  }

  /** The focus box of the image; the stored fractions are unclamped, so the box is kept inside. */
  private static Bitmap crop(Bitmap source, SharedPreferences prefs) {
    int width = source.getWidth();
    int height = source.getHeight();
    // The size is kept between 1 pixel and the whole image, so createBitmap gets a valid size even
    // for a stored fraction of 0 or above 1.
    int cropWidth = (int) clamp(prefs.getFloat("widthFraction", 0.45f) * width, 1, width);
    int cropHeight = (int) clamp(prefs.getFloat("heightFraction", 0.45f) * height, 1, height);
    // Left is cut to width - cropWidth. With a 100x80 image, widthFraction 0.5 and leftFraction
    // 0.9, cropWidth is 50 and left 90 becomes 50, giving a 50x36 crop when heightFraction is the
    // default.
    int left = (int) clamp(prefs.getFloat("leftFraction", 0.22f) * width, 0, width - cropWidth);
    int top = (int) clamp(prefs.getFloat("topFraction", 0.22f) * height, 0, height - cropHeight);
    return Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);
  }

  /** The grid thumbnails that exist, drawn three to a row into one image. */
  private static Bitmap grid(Context context, int gridCount) {
    var thumbnails = new ArrayList<Bitmap>();
    for (int index = 0; index < gridCount; index++) {
      // Missing or undecodable files are skipped and later thumbnails move up, so cell order
      // follows only the thumbnails that decoded.
      var thumbnail = BitmapFactory.decodeFile(gridThumbnailFile(context, index).getPath());
      if (thumbnail != null) {
        thumbnails.add(thumbnail);
      }
    }
    if (thumbnails.isEmpty()) {
      return null;
    }
    // Rows round up: 2 thumbnails give 1 row, and 4 give 2 rows, so the image is 288 x 192.
    int rows = (thumbnails.size() + 2) / 3;
    var grid = Bitmap.createBitmap(3 * GRID_CELL, rows * GRID_CELL, Bitmap.Config.ARGB_8888);
    var canvas = new Canvas(grid);
    for (int index = 0; index < thumbnails.size(); index++) {
      int left = index % 3 * GRID_CELL;
      int top = index / 3 * GRID_CELL;
      // Each thumbnail is stretched to fill its 96x96 cell whatever its shape; empty cells in the
      // last row stay transparent.
      canvas.drawBitmap(thumbnails.get(index), null, new Rect(left, top, left + GRID_CELL, top + GRID_CELL), null);
    }
    return grid;
  }

  /**
   * Gives min below the range and max above it; when min > max it gives min.
   */
  private static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }
}

/*
 * Moves the widget's focus box at once when mediaId is the media shown, then redraws every placed
 * widget. The two calls come in this order so that the redraw shows the new box.
 */
package tasks;

import android.content.Context;

import com.dorletix.dorletix.MainActivity;

import homewidget.WidgetUpdater;

/**
 * Hands the tapped media to the widget, so the memory that was just revealed gets a fresh crop.
 */
public final class TapRunnable implements Runnable {
  public final MainActivity activity;
  public final String mediaId;
  public final int variant;

  public TapRunnable(MainActivity activity, String mediaId, int variant) {
    this.activity = activity;
    this.mediaId = mediaId;
    this.variant = variant;
  }

  @Override
  public final void run() {
    Context context = activity.getApplicationContext();
    // minAgeMs 0 removes the wait; a mediaId other than the shown one still leaves the box where
    // it is.
    WidgetUpdater.scheduleUpdate(context, mediaId, 0L);
    WidgetUpdater.refreshAll(context);
  }
}

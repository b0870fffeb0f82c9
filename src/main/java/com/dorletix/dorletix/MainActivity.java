/*
 * Receives widget taps as intent extras and records the tapped media id and its scope. It passes
 * them on either over a Flutter method channel or through a background hand-off. onCreate reads
 * the launch intent without sending anything. onNewIntent sends onWidgetMediaTapped, but only if
 * configureFlutterEngine has already set methodChannel. handleWidgetIntent sets the pending-tap
 * fields, and onStop consumes them once per tap.
 */
package com.dorletix.dorletix;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import embedding.BaseActivity;

import kotlin.text.StringsKt;

import channels.ChannelSender;

import tasks.TapRunnable;

import app.widget.WidgetMethodHandler;

public final class MainActivity extends BaseActivity {
  public static final int NO_FLAGS = 0;

  public ChannelSender methodChannel;
  public String mediaId;
  public boolean hasPendingTap;
  public String pendingMediaId;
  public List<String> scopeMediaIds = CollectionsKt.emptyList();

  /**
   * Parses the scope list, picks the media id, stores the state and removes the extras, so a later
   * pass over the same intent does nothing. For example, no media id with a scope of " b, ,c"
   * splits into " b", " " and "c", trims and filters to [b, c], and yields mediaId b.
   */
  public final void handleWidgetIntent(Intent intent, boolean fromNewIntent) {
    var mediaId =
        intent != null ? intent.getStringExtra("dorletix_widget_media_id") : null;
    var scopeRaw =
        intent != null ? intent.getStringExtra("dorletix_widget_scope_ids") : null;
    List<String> scopeIds;
    if (scopeRaw != null) {
      // Comma-separated ids, trimmed, with empty entries dropped.
      Iterable<String> parts = StringsKt.split(scopeRaw, new String[] { "," }, false, 0);
      var trimmed = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(parts, 10));
      for (String part : parts) {
        trimmed.add(StringsKt.trim(part).toString());
      }
      var nonEmpty = new ArrayList<String>();
      for (String id : trimmed) {
        if (id.length() > 0) {
          nonEmpty.add(id);
        }
      }
      scopeIds = nonEmpty;
    } else {
      scopeIds = CollectionsKt.emptyList();
    }
    // A missing or empty media id falls back to the first scope id. With neither, the method
    // returns before changing any state.
    if (mediaId == null || mediaId.isEmpty()) {
      mediaId = scopeIds.isEmpty() ? null : scopeIds.get(0);
    }
    if (mediaId == null || mediaId.isEmpty()) {
      return;
    }

    this.mediaId = mediaId;
    // An empty scope becomes a one-entry list holding mediaId, so scopeMediaIds is never empty
    // once a tap is accepted.
    this.scopeMediaIds = scopeIds.isEmpty() ? CollectionsKt.listOf(mediaId) : scopeIds;
    hasPendingTap = true;
    pendingMediaId = mediaId;
    if (intent != null) {
      intent.removeExtra("dorletix_widget_media_id");
    }
    if (intent != null) {
      intent.removeExtra("dorletix_widget_scope_ids");
    }

    // A tap delivered through onNewIntent is passed on to Flutter right away.
    if (fromNewIntent) {
      ChannelSender channel = this.methodChannel;
      if (channel != null) {
        channel.invokeMethod(
            "onWidgetMediaTapped",
            MapsKt.mapOf(
                new Pair[] {
                  new Pair("mediaId", mediaId),
                  new Pair("scopeMediaIds", scopeMediaIds)
                }),
            null);
      }
    }
  }

  @Override
  public final void configureFlutterEngine() {
    // Kept in a field so handleWidgetIntent can push taps on the home_widget channel. The haptics
    // channel below is not kept.
    methodChannel = new ChannelSender(this, "com.dorletix.dorletix/home_widget");
    methodChannel.setMethodCallHandler(new WidgetMethodHandler(this, 1));
    new ChannelSender(this, "com.dorletix.dorletix/haptics")
        .setMethodCallHandler(new WidgetMethodHandler(this, 0));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleWidgetIntent(getIntent(), false);
  }

  @Override
  public final void onNewIntent(Intent intent) {
    Intrinsics.checkNotNullParameter(intent, "intent");
    super.onNewIntent(intent);
    // Keeps getIntent in step with the latest tap intent, whose extras handleWidgetIntent then
    // removes.
    setIntent(intent);
    handleWidgetIntent(intent, true);
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Hand the pending tap off to a background thread once, then clear it.
    if (hasPendingTap) {
      // The flag and id are cleared before the thread starts, so repeated onStop calls hand off
      // each tap at most once.
      hasPendingTap = false;
      var handoffMediaId = pendingMediaId;
      pendingMediaId = null;
      new Thread(new TapRunnable(this, handoffMediaId, 28)).start();
    }
  }
}

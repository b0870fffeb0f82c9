package com.dorletix.dorletix;

import tuples.KeyValuePair;

import collections.CollectionHelpers;
import collections.EmptyCollections;
import collections.MapBuilders;

import checks.NullChecks;

import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.c_2;

import java.util.ArrayList;
import java.util.List;

import embedding.BaseActivity;

import text.StringOps;

import channels.ChannelSender;

import tasks.TapRunnable;

import app.widget.WidgetMethodHandler;

public final class MainActivity extends BaseActivity {
  public static final int NO_FLAGS = 0;

  public ChannelSender methodChannel;
  public String mediaId;
  public boolean hasPendingTap;
  public String pendingMediaId;
  public List<String> scopeMediaIds = EmptyCollections.LIST;

  /**
   * Records the tapped media id and its scope list. A missing or empty media id falls back to the
   * first scope id. With neither present, nothing changes and the extras stay on the intent.
   */
  public final void handleWidgetIntent(Intent intent, boolean fromNewIntent) {
    var mediaId =
        intent != null ? intent.getStringExtra("dorletix_widget_media_id") : null;
    var scopeRaw =
        intent != null ? intent.getStringExtra("dorletix_widget_scope_ids") : null;
    List scopeIds;
    // For example, " a, ,b " gives [a, b].
    if (scopeRaw != null) {
      // Comma-separated ids, trimmed, with empty entries dropped.
      Iterable parts = StringOps.split(scopeRaw, new String[] { "," });
      var trimmed = new ArrayList<String>(CollectionHelpers.initialCapacity(parts));
      for (String part : (Iterable<String>) parts) {
        trimmed.add(StringOps.trim(part).toString());
      }
      var nonEmpty = new ArrayList<String>();
      for (String id : trimmed) {
        if (id.length() > 0) {
          nonEmpty.add(id);
        }
      }
      scopeIds = nonEmpty;
    } else {
      scopeIds = EmptyCollections.LIST;
    }
    if (mediaId == null || mediaId.isEmpty()) {
      mediaId = scopeIds.isEmpty() ? null : (String) scopeIds.get(0);
    }
    if (mediaId == null || mediaId.isEmpty()) {
      return;
    }

    this.mediaId = mediaId;
    // With no scope ids, the scope is built from the media id alone.
    this.scopeMediaIds = scopeIds.isEmpty() ? c_2.z(mediaId) : scopeIds;
    hasPendingTap = true;
    pendingMediaId = mediaId;
    // Removing the extras means the same intent, read again through getIntent, cannot report the
    // tap twice.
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
            MapBuilders.mapOf(
                new KeyValuePair[] {
                  new KeyValuePair("mediaId", mediaId),
                  new KeyValuePair("scopeMediaIds", scopeMediaIds)
                }),
            null);
      }
    }
  }

  @Override
  public final void configureFlutterEngine() {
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
    NullChecks.checkParameter(intent, "intent");
    super.onNewIntent(intent);
    // Makes getIntent return this newest intent rather than the launch intent.
    setIntent(intent);
    handleWidgetIntent(intent, true);
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Hand the pending tap off to a background thread once, then clear it.
    if (hasPendingTap) {
      hasPendingTap = false;
      var handoffMediaId = pendingMediaId;
      pendingMediaId = null;
      new Thread(new TapRunnable(this, handoffMediaId, 28)).start();
    }
  }
}

/*
 * Routes widget callbacks into WidgetUpdater. A regular update schedules an update with a delay of
 * 7200000 and then calls refreshAll. An options change calls refreshAll after the base handling. A
 * broadcast with the crop reroll action schedules an update with delay 0 and then calls
 * refreshAll. The Kotlin checks throw on a null argument before any work is done. Every method is
 * final, so both subclasses share this behavior.
 */
package com.dorletix.dorletix;

import homewidget.WidgetUpdater;

import kotlin.jvm.internal.Intrinsics;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DorletixMemoryWidgetProvider extends AppWidgetProvider {
  public static final int DEFAULT_FLAGS = 0;

  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
    Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");

    // The appWidgetIds are not used; scheduling and refresh act through the context alone.
    WidgetUpdater.scheduleUpdate(context, null, 7200000L);
    WidgetUpdater.refreshAll(context);
  }

  @Override
  public final void onAppWidgetOptionsChanged(
      Context context,
      AppWidgetManager appWidgetManager,
      int appWidgetId,
      Bundle newOptions) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
    Intrinsics.checkNotNullParameter(newOptions, "newOptions");

    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    WidgetUpdater.refreshAll(context);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(intent, "intent");
    // The base call runs first, so standard widget broadcasts still reach onUpdate and the other
    // callbacks. Only the reroll action then triggers the extra scheduling and refresh.
    super.onReceive(context, intent);
    if (!Intrinsics.areEqual(intent.getAction(), "com.dorletix.dorletix.ACTION_REROLL_WIDGET_CROP")) {
      return;
    }
    WidgetUpdater.scheduleUpdate(context, null, 0L);
    WidgetUpdater.refreshAll(context);
  }
}

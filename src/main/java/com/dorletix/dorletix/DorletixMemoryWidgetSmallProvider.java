package com.dorletix.dorletix;

/**
 * Takes every widget callback from DorletixMemoryWidgetProvider unchanged.
 */
public final class DorletixMemoryWidgetSmallProvider extends DorletixMemoryWidgetProvider {
}

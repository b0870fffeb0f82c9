package app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.VibrationEffect
import android.os.VibratorManager
import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodResult
import com.dorletix.dorletix.MainActivity
import com.dorletix.dorletix.DorletixMemoryWidgetFullFrameProvider
import com.dorletix.dorletix.DorletixMemoryWidgetLargeProvider
import com.dorletix.dorletix.DorletixMemoryWidgetProvider
import com.dorletix.dorletix.DorletixMemoryWidgetSmallProvider
import homewidget.WidgetUpdater
import java.io.FileOutputStream

/**
 * variant 0 → handles only "delete" (vibrates); returns notImplemented for all others.
 * any other variant → handles the widget methods.
 */
class WidgetMethodHandler(
    val activity: MainActivity,
    val variant: Int,
) : MethodCallHandler {

    /**
     * Each call is routed by the variant fixed at construction, so one instance only ever serves
     * one method set; every non-zero value, negative ones included, goes to the widget methods.
     */
    override fun onMethodCall(result: MethodResult, call: MethodCall) {
        when (variant) {
            0 -> handleHaptics(call, result)
            else -> handleWidget(call, result)
        }
    }

    // ─── Variant 0: vibration only ───────────────────────────────────────────

    private fun handleHaptics(call: MethodCall, result: MethodResult) {
        when (call.method) {
            "delete" -> {
                val vibratorManager = activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                val vibrator = vibratorManager.defaultVibrator
                // Single pulse of 35 ms at amplitude 255, the highest amplitude createOneShot
                // accepts.
                vibrator.vibrate(VibrationEffect.createOneShot(35, 255))
                // Replies with null once the vibration has been requested.
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    // ─── Other variants: widget methods ──────────────────────────────────────

    private fun handleWidget(call: MethodCall, result: MethodResult) {
        when (call.method) {
            "updateWidget" -> {
                // A safe cast, so a missing or non-map argument leaves every field below at its
                // default; the thumbnail check then fails and the call returns false.
                val arguments = call.arguments as? Map<*, *>
                val mediaId = arguments?.get("mediaId") as? String ?: ""
                val isVideo = arguments?.get("isVideo") as? Boolean ?: false
                val title = arguments?.get("title") as? String ?: "猜猜这是哪一天？"
                val subtitle = arguments?.get("subtitle") as? String ?: "点击揭晓完整照片或视频"
                val thumbnailBytes = arguments?.get("thumbnailBytes") as? ByteArray
                // Reading the value as Number accepts both integer and floating values from the
                // channel, so 1 becomes 1.0 and an absent value becomes 0.22.
                val leftFraction = (arguments?.get("leftFraction") as? Number)?.toDouble() ?: 0.22
                val topFraction = (arguments?.get("topFraction") as? Number)?.toDouble() ?: 0.22
                val widthFraction = (arguments?.get("widthFraction") as? Number)?.toDouble() ?: 0.45
                val heightFraction = (arguments?.get("heightFraction") as? Number)?.toDouble() ?: 0.45
                val focusLabel = arguments?.get("focusLabel") as? String ?: "局部特写"
                val displayMode = arguments?.get("displayMode") as? String ?: "zoom_detail"
                val sizePreset = arguments?.get("sizePreset") as? String ?: "4x2"
                // scopeMediaIds: list of media ids, saved below as a comma-separated string
                val scopeMediaIds =
                    (arguments?.get("scopeMediaIds") as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                // gridThumbnails: byte arrays, of which the first 9 are saved
                val gridThumbnails =
                    (arguments?.get("gridThumbnails") as? List<*>)?.filterIsInstance<ByteArray>() ?: emptyList()

                // A missing or empty thumbnail returns false before any file or preference is
                // written, so the previously saved widget state stays in place.
                if (thumbnailBytes == null || thumbnailBytes.isEmpty()) {
                    result.success(false)
                    return
                }

                val context = activity.applicationContext
                // Save primary full thumbnail
                val sourceFile = java.io.File(context.filesDir, "dorletix_widget_source.jpg")
                // The same fixed file name is overwritten on every successful call, so only the
                // latest thumbnail is kept.
                sourceFile.outputStream().use { it.write(thumbnailBytes) }

                // Save grid thumbnails (up to 9)
                var gridCount = 0
                // Each file's index is its position in the list, and empty arrays are skipped
                // without shifting it. For example, [a, empty, b] writes slots 0 and 2 and leaves
                // gridCount at 2.
                gridThumbnails.take(9).forEachIndexed { index, bytes ->
                    if (bytes.isNotEmpty()) {
                        FileOutputStream(WidgetUpdater.gridThumbnailFile(context, index)).use { it.write(bytes) }
                        gridCount++
                    }
                }

                // For example, ["a", "b"] becomes "a,b". An empty list falls back to mediaId
                // alone, which is itself "" when no mediaId was sent.
                val scopeCsv = if (scopeMediaIds.isNotEmpty()) scopeMediaIds.joinToString(",") else mediaId

                val sharedPrefs =
                    context.getSharedPreferences("dorletix_home_widget_prefs", Context.MODE_PRIVATE)
                // Every key is written in one edit, after the image files. apply() updates the
                // in-memory preferences at once and writes to disk in the background. The float
                // fields are narrowed from Double to Float here.
                sharedPrefs.edit()
                    .putString("mediaId", mediaId)
                    .putBoolean("isVideo", isVideo)
                    .putString("title", title)
                    .putString("subtitle", subtitle)
                    .putFloat("leftFraction", leftFraction.toFloat())
                    .putFloat("topFraction", topFraction.toFloat())
                    .putFloat("widthFraction", widthFraction.toFloat())
                    .putFloat("heightFraction", heightFraction.toFloat())
                    .putString("focusLabel", focusLabel)
                    .putString("displayMode", displayMode)
                    .putString("sizePreset", sizePreset)
                    .putString("scopeMediaIdsCsv", scopeCsv)
                    .putInt("gridCount", gridCount)
                    .putLong("lastRotatedAtMs", System.currentTimeMillis())
                    .apply()

                // Called only after the files and the preference edit have been issued, then true
                // is returned.
                WidgetUpdater.refreshAll(context)
                result.success(true)
            }

            "getInitialWidgetMediaId" -> {
                // Consume-once read: the launch fields are cleared right after reading, so a
                // repeated call returns null.
                val mediaId = activity.mediaId
                activity.mediaId = null
                // The scope is cleared together with mediaId, so a later
                // getInitialWidgetLaunchPayload call also finds nothing.
                activity.scopeMediaIds = emptyList()
                result.success(mediaId)
            }

            "getInitialWidgetLaunchPayload" -> {
                // Both values are captured before being cleared, so the payload still carries them
                // while the activity keeps nothing for a second call.
                val mediaId = activity.mediaId
                val scopeMediaIds = activity.scopeMediaIds
                activity.mediaId = null
                activity.scopeMediaIds = emptyList()
                // A null or empty mediaId counts as no widget launch and yields null, not a map.
                if (mediaId.isNullOrEmpty()) {
                    result.success(null)
                } else {
                    // Fall back to the launching mediaId when no scope was given.
                    val scope = if (scopeMediaIds.isEmpty()) listOf(mediaId) else scopeMediaIds
                    result.success(
                        mapOf(
                            "mediaId" to mediaId,
                            "scopeMediaIds" to scope,
                        ),
                    )
                }
            }

            "extractRandomVideoFrame" -> {
                val arguments = call.arguments as? Map<*, *>
                val mediaId = arguments?.get("mediaId") as? String ?: ""
                // The fraction is passed on unchanged, without range checking; when it is absent,
                // 0.35 is used.
                val frameFraction = (arguments?.get("frameFraction") as? Number)?.toDouble() ?: 0.35

                // An empty id replies null at once, and no thread is started.
                if (mediaId.isEmpty()) {
                    result.success(null)
                    return
                }

                // Extraction runs on a new thread, so this method returns without replying. The
                // result object is handed to FrameExtractionTask together with the inputs.
                Thread(FrameExtractionTask(activity, mediaId, frameFraction, result)).start()
            }

            "requestPinWidget" -> {
                val arguments = call.arguments as? Map<*, *>
                val sizePreset = arguments?.get("sizePreset") as? String
                val displayMode = arguments?.get("displayMode") as? String
                val appWidgetManager = AppWidgetManager.getInstance(activity.applicationContext)
                // Branches are checked in order, so sizePreset wins over displayMode. For example,
                // "2x2" with "full_frame" picks the small provider, "4x2" with "full_frame" picks
                // the full-frame provider, and null for both picks the default provider.
                val provider = when {
                    sizePreset == "2x2" -> ComponentName(
                        activity.applicationContext,
                        DorletixMemoryWidgetSmallProvider::class.java,
                    )

                    sizePreset == "4x4" -> ComponentName(
                        activity.applicationContext,
                        DorletixMemoryWidgetLargeProvider::class.java,
                    )

                    displayMode == "full_frame" -> ComponentName(
                        activity.applicationContext,
                        DorletixMemoryWidgetFullFrameProvider::class.java,
                    )

                    else -> ComponentName(
                        activity.applicationContext,
                        DorletixMemoryWidgetProvider::class.java,
                    )
                }

                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // Replies with the boolean from requestPinAppWidget. No extras bundle and no
                    // success callback are passed.
                    result.success(appWidgetManager.requestPinAppWidget(provider, null, null))
                } else {
                    // Re-sync even if the system pin flow is unavailable.
                    WidgetUpdater.refreshAll(activity.applicationContext)
                    // Reports false so the caller can tell that no pin request was made.
                    result.success(false)
                }
            }

            else -> result.notImplemented()
        }
    }
}

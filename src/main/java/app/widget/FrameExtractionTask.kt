/*
 * Opens the video as a content URI built from its MediaStore video id, reads its duration, asks
 * the retriever for the frame closest to that share of it, and compresses the frame to JPEG. Every
 * path, whether success, an early null or a thrown exception, ends in the single reply that run
 * sends.
 */
package app.widget

import android.content.ContentUris
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import channels.MethodResult
import com.dorletix.dorletix.MainActivity
import java.io.ByteArrayOutputStream

/**
 * Takes the frame at frameFraction of the video's duration and answers its JPEG bytes, or null,
 * exactly once on the main thread.
 */
class FrameExtractionTask(
    val activity: MainActivity,
    val mediaId: String,
    val frameFraction: Double,
    val result: MethodResult,
) : Runnable {

    override fun run() {
        val bytes = try {
            extractFrame()
        } catch (e: Exception) {
            // Any exception from the retriever or from compressing becomes a null reply, so result
            // is still answered.
            null
        }
        // Even a null goes through success, so the caller never gets an error reply from this
        // task.
        activity.runOnUiThread { result.success(bytes) }
    }

    private fun extractFrame(): ByteArray? {
        // An id that is not a Long, such as "abc", gives null before any media is opened.
        val id = mediaId.toLongOrNull() ?: return null
        // use closes the retriever on every return, including the early nulls below.
        MediaMetadataRetriever().use { retriever ->
            retriever.setDataSource(
                activity,
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
            )
            val durationMs =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: return null
            // The duration is in milliseconds and getFrameAtTime takes microseconds. For example,
            // 10000 ms at fraction 0.5 asks for 5,000,000 us.
            val frame = retriever.getFrameAtTime(
                (durationMs * 1000 * frameFraction).toLong(),
                MediaMetadataRetriever.OPTION_CLOSEST,
            ) ?: return null
            val out = ByteArrayOutputStream()
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out)
            return out.toByteArray()
        }
    }
}

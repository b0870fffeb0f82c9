/*
 * Holds one static conversion from RTP clock ticks to microseconds.
 */
package timing;

public final class RtpTimestamps {
    /** startTimeUs plus the time from firstRtpTimestamp to rtpTimestamp at clockRate. */
    public static long toSampleTimeUs(long startTimeUs, long rtpTimestamp, long firstRtpTimestamp, int clockRate) {
        // Multiplies before dividing: 480 ticks at 48000 Hz add 10000 us.
        return startTimeUs + (rtpTimestamp - firstRtpTimestamp) * 1000000L / clockRate;
    }
}

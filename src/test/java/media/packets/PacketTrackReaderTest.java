/*
 * Checks the sample times and sizes that PacketTrackReader writes against the AC-3 header
 * arithmetic, using PacketReaderExample as the output and for its payload builders. Every test
 * starts with first timestamp 0 at a 48000 Hz clock, so timestamp 480 means 10000 us.
 */
package media.packets;

import static media.packets.PacketReaderExample.frame;
import static media.packets.PacketReaderExample.packet;
import static org.junit.Assert.assertArrayEquals;

import formats.PayloadFormat;

import org.junit.Before;
import org.junit.Test;

import parsing.ByteReader;

public class PacketTrackReaderTest {
    final PacketReaderExample output = new PacketReaderExample();
    final PacketTrackReader reader = new PacketTrackReader(new PayloadFormat(48000, "audio/ac3"));

    @Before
    public void setUp() {
        reader.createTracks(output, 0);
        reader.setFirstTimestamp(0);
    }

    void consume(byte[] packet, long timestamp, boolean marker) {
        reader.consume(new ByteReader(packet), timestamp, 0, marker);
    }

    void assertSamples(long... timesAndSizes) {
        // Flattens the recorded {time, size} pairs so a test can list them as one sequence.
        assertArrayEquals(timesAndSizes, output.samples.stream().flatMapToLong(java.util.Arrays::stream).toArray());
    }

    @Test
    public void wholeFramesTakeTimesAndSizesFromHeaders() {
        consume(packet(0, 2, frame(0, 128), frame(2, 160)), 0, true);
        // The second time is the first frame's 1536 samples, or 32000 us, after 0, not the packet
        // timestamp.
        assertSamples(0, 128, 32000, 160);
    }

    @Test
    public void markedLastFragmentEndsFrame() {
        consume(packet(1, 2, new byte[100]), 480, false);
        consume(packet(3, 2, new byte[50]), 480, true);
        assertSamples(10000, 150);
    }

    @Test
    public void unfinishedFragmentIsFlushedAtItsOwnTime() {
        consume(packet(1, 2, new byte[100]), 480, false);
        consume(packet(0, 1, new byte[70]), 960, true);
        // The pending 100 bytes come out at 480's 10000 us, before the 70-byte packet at 960's
        // 20000 us.
        assertSamples(10000, 100, 20000, 70);
    }

    @Test(expected = IllegalStateException.class)
    public void firstTimestampIsSetOnce() {
        // setUp already set it to 0, so this second call must throw.
        reader.setFirstTimestamp(5);
    }
}

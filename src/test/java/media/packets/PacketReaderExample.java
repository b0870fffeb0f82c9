/*
 * Feeds a PacketTrackReader AC-3 payloads built in memory, and acts as its output. track hands
 * back this object, sampleData drains the bytes, and sampleMetadata records each sample's time and
 * size for printing and for PacketTrackReaderTest. packet and frame build the payloads: a frame
 * type byte, a frame count byte, then raw frames or fragments.
 */
package media.packets;

import extractor.ExtractorOutput;
import extractor.TrackOutput;

import formats.PayloadFormat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import parsing.ByteReader;

/** Example: feeds AC-3 packets to a PacketTrackReader and prints each sample's time and size. */
public class PacketReaderExample implements ExtractorOutput, TrackOutput {
    /** The samples written, each as {timeUs, size}. */
    final List<long[]> samples = new ArrayList<>();

    public static void main(String[] args) {
        var output = new PacketReaderExample();
        var reader = new PacketTrackReader(new PayloadFormat(48000, "audio/ac3"));
        reader.createTracks(output, 0);
        reader.setFirstTimestamp(90000);
        // Two whole frames at 48 kHz, then a third frame in two fragments.
        reader.consume(new ByteReader(packet(0, 2, frame(0, 128), frame(2, 160))), 90000, 1, true);
        // 93072 is 3072 ticks after 90000, which is 64000 us at 48 kHz. That is right after the
        // two frames, each 1536 samples or 32000 us long.
        reader.consume(new ByteReader(packet(1, 2, new byte[100])), 93072, 2, false);
        // The type 3 packet with the marker closes the fragmented frame, expected as one 192-byte
        // sample.
        reader.consume(new ByteReader(packet(3, 2, new byte[92])), 93072, 3, true);
        for (long[] sample : output.samples) {
            System.out.println("sample at " + sample[0] + " us: " + sample[1] + " bytes");
        }
    }

    /** A frame at 48 kHz with the frame size code frmsizecod, of the size it gives. */
    static byte[] frame(int frmsizecod, int size) {
        // Only the sync word and byte 4 are set. Byte 4's top two bits are fscod, so any code
        // below 64 keeps fscod 0, which is 48 kHz.
        byte[] frame = new byte[size];
        frame[0] = 0x0B;
        frame[1] = 0x77;
        frame[4] = (byte) frmsizecod;
        return frame;
    }

    /** A payload: the frame type, the frame count, then the parts. */
    static byte[] packet(int frameType, int frameCount, byte[]... parts) {
        var packet = new ByteArrayOutputStream();
        packet.write(frameType);
        packet.write(frameCount);
        for (byte[] part : parts) {
            packet.writeBytes(part);
        }
        return packet.toByteArray();
    }

    @Override
    public TrackOutput track(int id, int type) {
        // Every track id and type gets this same object, so all samples land in one list.
        return this;
    }

    @Override
    public void format(String format) {
    }

    @Override
    public void sampleData(int length, ByteReader data) {
        // Copies into a scratch array only so that data's position moves past the bytes.
        data.readBytes(new byte[length], 0, length);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData) {
        samples.add(new long[] {timeUs, size});
    }
}

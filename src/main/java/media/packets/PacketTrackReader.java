/*
 * Turns payload packets into samples on a single track output. createTracks must run first to set
 * trackOutput. seek or setFirstTimestamp sets the reference timestamp that consume uses to map
 * each packet timestamp to microseconds. Fragments of one frame build up in pendingBytes, with
 * their time held in sampleTimeUs, until a later packet or a marker closes the frame. Packets of
 * whole frames are split by parsing frame headers with a bit reader over the same backing array.
 */
package media.packets;

import checks.Assertions;

import extractor.ExtractorOutput;
import extractor.FrameHeaders;
import extractor.FrameInfo;
import extractor.TrackOutput;

import formats.PayloadFormat;

import parsing.BitReader;
import parsing.ByteReader;

import timing.RtpTimestamps;

/**
 * Writes the frames carried by packets to a track output. A packet of frame type 0 holds one or
 * more whole frames; the other frame types hold fragments of a single frame.
 */
public final class PacketTrackReader implements PacketReader {
    public TrackOutput trackOutput;
    public int pendingBytes;
    public long sampleTimeUs;
    public long startTimeUs;
    public final PayloadFormat payloadFormat;
    public final BitReader scratchBits;
    public long firstTimestamp;

    public PacketTrackReader(PayloadFormat payloadFormat) {
        this.payloadFormat = payloadFormat;
        scratchBits = new BitReader();
        // Sentinel for "no first timestamp yet". setFirstTimestamp accepts a call only while this
        // value is still present, while seek may overwrite it at any time.
        firstTimestamp = -9223372036854775807L;
    }

    @Override
    public final void seek(long firstTimestamp, long startTimeUs) {
        this.firstTimestamp = firstTimestamp;
        this.startTimeUs = startTimeUs;
    }

    @Override
    public final void setFirstTimestamp(long firstTimestamp) {
        Assertions.checkState(this.firstTimestamp == -9223372036854775807L);
        this.firstTimestamp = firstTimestamp;
    }

    @Override
    public final void consume(ByteReader data, long timestamp, int sequenceNumber, boolean marker) {
        // The first byte gives the frame type in its low two bits, and the second gives the frame
        // count. Both reads advance data, so only payload remains.
        int frameType = data.readUnsignedByte() & 3;
        int frameCount = data.readUnsignedByte() & 0xff;
        long timeUs = RtpTimestamps.toSampleTimeUs(startTimeUs, timestamp, firstTimestamp, payloadFormat.clockRate);
        int frame = 0;
        if (frameType != 0) {
            // Types 1 and 2 start a new fragmented frame and flush any pending bytes first, while
            // type 3 appends to the current one. For example, a first byte of 0x06 gives type 2.
            if (frameType != 1 && frameType != 2) {
                if (frameType != 3) {
                    throw new IllegalArgumentException(String.valueOf(frameType));
                }
            } else {
                // A new fragmented frame starts; flush what is still pending.
                int pending = this.pendingBytes;
                if (pending > 0) {
                    trackOutput.sampleMetadata(sampleTimeUs, 1, pending, 0, null);
                    this.pendingBytes = 0;
                }
            }
            int bytesLeft = data.bytesLeft();
            trackOutput.sampleData(bytesLeft, data);
            int pending = this.pendingBytes += bytesLeft;
            sampleTimeUs = timeUs;
            // Only a type 3 packet with the marker set closes the frame here. A type 1 or 2 packet
            // leaves its bytes pending until a later packet flushes them at sampleTimeUs.
            if (marker && frameType == 3) {
                trackOutput.sampleMetadata(timeUs, 1, pending, 0, null);
                this.pendingBytes = 0;
                return;
            }
        } else {
            int pending = this.pendingBytes;
            if (pending > 0) {
                trackOutput.sampleMetadata(sampleTimeUs, 1, pending, 0, null);
                this.pendingBytes = 0;
            }
            // With one frame, the rest of the packet is a single sample. With more frames, each
            // frame's size comes from a header parsed by FrameHeaders.
            if (frameCount == 1) {
                int bytesLeft = data.bytesLeft();
                trackOutput.sampleData(bytesLeft, data);
                trackOutput.sampleMetadata(timeUs, 1, bytesLeft, 0, null);
                return;
            }
            byte[] bytes = data.data;
            // The reader is reset over the whole backing array and skips the two header bytes. It
            // then jumps each frame's size after parsing that frame's info, so it stays in step
            // with data.
            scratchBits.reset(bytes, bytes.length);
            scratchBits.skipBytes(2);
            for (; frame < frameCount; frame++) {
                FrameInfo frameInfo = FrameHeaders.parseFrameInfo(scratchBits);
                int frameSize = frameInfo.frameSize;
                trackOutput.sampleData(frameSize, data);
                trackOutput.sampleMetadata(timeUs, 1, frameInfo.frameSize, 0, null);
                // Each later frame's time advances by the previous frame's duration, with integer
                // division. For example, 1536 samples at 48000 Hz adds 1536 * 1000000 / 48000 =
                // 32000 us.
                timeUs += frameInfo.sampleCount * 1000000L / frameInfo.sampleRate;
                scratchBits.skipBytes(frameSize);
            }
        }
    }

    @Override
    public final void createTracks(ExtractorOutput extractorOutput, int trackId) {
        (trackOutput = extractorOutput.track(trackId, 1)).format(payloadFormat.format);
    }
}

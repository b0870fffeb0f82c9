/*
 * Sets the order of use for a packet reader: it makes its tracks on an ExtractorOutput, takes the
 * first timestamp, and then turns each packet's payload, timestamp and marker into samples.
 */
package media.packets;

import extractor.ExtractorOutput;

import parsing.ByteReader;

public interface PacketReader {
    void createTracks(ExtractorOutput extractorOutput, int trackId);

    void setFirstTimestamp(long firstTimestamp);

    void consume(ByteReader data, long timestamp, int sequenceNumber, boolean marker);

    void seek(long firstTimestamp, long startTimeUs);
}

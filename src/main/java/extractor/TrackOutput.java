/*
 * Receives a track's format string, each sample's bytes in one or more parts, and each sample's
 * time, flags and size.
 */
package extractor;

import parsing.ByteReader;

public interface TrackOutput {
    void format(String format);

    /** Takes length bytes from data, as part of the current sample. */
    void sampleData(int length, ByteReader data);

    void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}

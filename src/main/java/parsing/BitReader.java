/*
 * Keeps a public bit position over a byte array, which callers may set directly, as FrameHeaders
 * does to rewind.
 */
package parsing;

/** Reads bits, most significant first, from the bytes of data below limit. */
public final class BitReader {
    public byte[] data;
    public int limit;
    /** The position in bits. */
    public int position;

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        position = 0;
    }

    public void skipBytes(int count) {
        position += count * 8;
    }

    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++, position++) {
            // Takes bit 7 - position % 8 of byte position / 8, so bit 0 is the top bit of byte 0.
            // limit is not consulted, and reading past the array throws. A count above 32 keeps
            // only the last 32 bits.
            value = value << 1 | (data[position >> 3] >> (7 - (position & 7))) & 1;
        }
        return value;
    }
}

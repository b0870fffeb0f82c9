/*
 * Works as a cursor over a byte array: position moves forward as bytes are read, and limit starts
 * at the array length and bounds bytesLeft.
 */
package parsing;

public final class ByteReader {
    public final byte[] data;
    public int position;
    public int limit;

    public ByteReader(byte[] data) {
        this.data = data;
        limit = data.length;
    }

    public int readUnsignedByte() {
        // & 0xff makes the signed byte 0..255, so 0xF0 reads as 240, not -16.
        return data[position++] & 0xff;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }
}

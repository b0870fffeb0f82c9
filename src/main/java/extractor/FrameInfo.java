/*
 * Holds the result of a frame header parse: the size in bytes, the samples per frame and the rate
 * in Hz.
 */
package extractor;

public final class FrameInfo {
    public final int frameSize;
    public final int sampleCount;
    public final int sampleRate;

    public FrameInfo(int frameSize, int sampleCount, int sampleRate) {
        this.frameSize = frameSize;
        this.sampleCount = sampleCount;
        this.sampleRate = sampleRate;
    }
}

/*
 * Reads an AC-3 sync frame's header to find the frame's size in bytes, its fixed count of 1536
 * samples and its sample rate. It then rewinds the BitReader so the caller can copy the whole
 * frame from its start.
 */
package extractor;

import parsing.BitReader;

public final class FrameHeaders {
    private static final int[] SAMPLE_RATES = {48000, 44100, 32000};
    /** Bit rates in kbit/s, one for each pair of frame size codes. */
    private static final int[] BIT_RATES = {
        32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640
    };

    /** Parses the header at the reader's position and leaves the reader at the frame's start. */
    public static FrameInfo parseFrameInfo(BitReader bits) {
        int start = bits.position;
        // On a missing sync word the reader is left 16 bits on, not rewound.
        if (bits.readBits(16) != 0x0B77) {
            throw new IllegalArgumentException("No AC-3 sync word");
        }
        bits.readBits(16); // crc1
        int fscod = bits.readBits(2);
        int frmsizecod = bits.readBits(6);
        bits.position = start;
        // fscod 3 has no entry here and throws ArrayIndexOutOfBoundsException, as does a
        // frmsizecod of 38 or more below.
        int sampleRate = SAMPLE_RATES[fscod];
        // A frame of 1536 samples holds bitRate * 1536 / sampleRate bits, in 16-bit words rounded
        // down; at 44.1 kHz an odd code adds one word.
        int words = BIT_RATES[frmsizecod / 2] * 96000 / sampleRate + (fscod == 1 ? frmsizecod & 1 : 0);
        // 96000 is 1536 samples times 1000 over 16 bits per word. At 48 kHz code 2 gives 40 *
        // 96000 / 48000 = 80 words, or 160 bytes. At 44.1 kHz code 1 gives 69 + 1 = 70 words.
        return new FrameInfo(words * 2, 1536, sampleRate);
    }
}

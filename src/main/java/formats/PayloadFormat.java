/*
 * Pairs a payload's clock rate in Hz with its format string, such as audio/ac3.
 */
package formats;

public final class PayloadFormat {
    public final int clockRate;
    public final String format;

    public PayloadFormat(int clockRate, String format) {
        this.clockRate = clockRate;
        this.format = format;
    }
}

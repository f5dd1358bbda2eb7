/*
 * Converter for Double arrays that pairs an array builder with a per-element Double converter.
 */
package obfuscated;

public final class DoubleArrayAdapter extends ConverterBase<Double[]> {
    public DoubleArrayAdapter() {
        super(new ConverterBuilder<Double[]>(), new DoubleConverter());
    }
}

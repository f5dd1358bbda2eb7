/*
 * Provides a singleton encoder for MetricRecord values whose static block, run once at class load,
 * builds config entries tagged 1 to 4 in order.
 */
package obfuscated;

import unnamed.ComponentFactory;

public final class MetricEncoder implements Encoder {
    public static final MetricEncoder INSTANCE = new MetricEncoder();

    static {
        ConfigBuilder builder = new ConfigBuilder();
        builder.tag = 1;
        // Each next builder comes from ComponentFactory.nextBuilder over the map of the previously
        // built config, so tags 1, 2, 3 and 4 follow one chain.
        ConfigBuilder builder1 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder.build()));
        builder1.tag = 2;
        ConfigBuilder builder2 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder1.build()));
        builder2.tag = 3;
        ConfigBuilder builder3 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder2.build()));
        builder3.tag = 4;
        BooleanHashUtils.toDescriptor(ConfigFactory.mapOf(EncodedRecord.class, builder3.build()));
    }

    @Override
    public final void encode(Object value, Object context) {
        MetricRecord record = (MetricRecord) value;
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }

    private MetricEncoder() {}
}

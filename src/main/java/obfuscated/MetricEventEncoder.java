/*
 * Singleton Ef0 encoder for MetricEvent values. Its static block builds a ProtoTag config with tag
 * 1 for DescriptorFactory, and a casts its arguments to MetricEvent and EncoderContext.
 */
package obfuscated;

public final class MetricEventEncoder implements Ef0 {
    public static final MetricEventEncoder INSTANCE = new MetricEventEncoder();

    static {
        ConfigBuilder builder = new ConfigBuilder();
        builder.tag = 1;
        DescriptorFactory.create(BooleanHashUtils.mapOf(ProtoTag.class, builder.build()));
    }

    private MetricEventEncoder() {
    }

    @Override
    public final void a(Object obj, Object obj2) {
        MetricEvent metricEvent = (MetricEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }
}

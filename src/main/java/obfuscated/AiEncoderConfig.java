/*
 * Singleton encoder for ConfiguredEvent values. Its static initializer builds a chain of
 * FieldNumberAnnotation values from ConfigBuilder tags 1, 2 and 3.
 */
package obfuscated;

import unnamed.ComponentFactory;

public final class AiEncoderConfig implements Encoder {
    public static final AiEncoderConfig INSTANCE;

    static {
        INSTANCE = new AiEncoderConfig();

        ConfigBuilder builder = new ConfigBuilder();
        builder.tag = 1;

        // ConfigFactory.annotate wraps each built ConfigBuilder, and ComponentFactory then
        // supplies the builder for the next tag. The tag-3 annotation goes to
        // BooleanHashUtils.finish instead, which ends the chain.
        ConfigBuilder builder2 = ComponentFactory.nextConfigBuilder(ConfigFactory.annotate(FieldNumberAnnotation.class, builder.build()));
        builder2.tag = 2;

        ConfigBuilder builder3 = ComponentFactory.nextConfigBuilder(ConfigFactory.annotate(FieldNumberAnnotation.class, builder2.build()));
        builder3.tag = 3;

        // To add a field, insert one more build, annotate and next-builder step before this call,
        // with the next tag number.
        BooleanHashUtils.finish(ConfigFactory.annotate(FieldNumberAnnotation.class, builder3.build()));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        ConfiguredEvent event = (ConfiguredEvent) obj;
        EncoderContext context = (EncoderContext) obj2;

        throw null;
    }

    private AiEncoderConfig() {
    }
}

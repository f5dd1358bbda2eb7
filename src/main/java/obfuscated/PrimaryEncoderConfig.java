/*
 * Singleton encoder for PrimaryEvent values. Its static initializer builds a chain of
 * ProtoFieldAnnotation values from FieldTagBuilder tags 1, 2 and 3.
 */
package obfuscated;

import unnamed.ComponentFactory;

public final class PrimaryEncoderConfig implements Encoder {
    public static final PrimaryEncoderConfig INSTANCE;

    static {
        INSTANCE = new PrimaryEncoderConfig();

        FieldTagBuilder builder = new FieldTagBuilder();
        builder.tag = 1;

        // HashUtils.annotate wraps each built FieldTagBuilder, and ComponentFactory then supplies
        // the builder for the next tag.
        FieldTagBuilder builder2 = ComponentFactory.nextFieldTagBuilder(HashUtils.annotate(ProtoFieldAnnotation.class, builder.build()));
        builder2.tag = 2;

        FieldTagBuilder builder3 = ComponentFactory.nextFieldTagBuilder(HashUtils.annotate(ProtoFieldAnnotation.class, builder2.build()));
        builder3.tag = 3;

        // The tag-3 annotation goes to BooleanHashUtils.finish rather than starting another
        // builder, which ends the chain.
        BooleanHashUtils.finish(HashUtils.annotate(ProtoFieldAnnotation.class, builder3.build()));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        PrimaryEvent event = (PrimaryEvent) obj;
        EncoderContext context = (EncoderContext) obj2;

        throw null;
    }

    private PrimaryEncoderConfig() {
    }
}

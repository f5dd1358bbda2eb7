/*
 * Singleton encoder for SecondaryEvent values. Its static initializer builds a chain of
 * ProtoTagAnnotation values from TagSpecBuilder tags 1 to 4.
 */
package obfuscated;

public final class SecondaryEncoderConfig implements Encoder {
    public static final SecondaryEncoderConfig INSTANCE;

    static {
        INSTANCE = new SecondaryEncoderConfig();

        TagSpecBuilder builder = new TagSpecBuilder();
        builder.tag = 1;

        // ViewBindingAdapter.annotate wraps each built TagSpecBuilder, and
        // BooleanHashUtils.nextTagSpecBuilder turns the result into the builder for the next tag.
        TagSpecBuilder builder2 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder.build()));
        builder2.tag = 2;

        TagSpecBuilder builder3 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder2.build()));
        builder3.tag = 3;

        TagSpecBuilder builder4 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder3.build()));
        builder4.tag = 4;

        // The tag-4 annotation goes to finish instead of starting another builder, so the chain
        // stops at four tags.
        BooleanHashUtils.finish(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder4.build()));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        SecondaryEvent event = (SecondaryEvent) obj;
        EncoderContext context = (EncoderContext) obj2;

        throw null;
    }

    private SecondaryEncoderConfig() {
    }
}

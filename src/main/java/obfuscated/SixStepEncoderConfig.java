/*
 * Singleton encoder for SixFieldEvent values. Its static initializer builds a chain of
 * ProtoTagAnnotation values from TagSpecBuilder tags 1 through 6.
 */
package obfuscated;

public final class SixStepEncoderConfig implements Encoder {
    public static final SixStepEncoderConfig INSTANCE;

    static {
        INSTANCE = new SixStepEncoderConfig();

        TagSpecBuilder builder = new TagSpecBuilder();
        builder.tag = 1;

        // ViewBindingAdapter.annotate wraps each built TagSpecBuilder, and
        // BooleanHashUtils.nextTagSpecBuilder returns the builder for the next tag.
        TagSpecBuilder builder2 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder.build()));
        builder2.tag = 2;

        TagSpecBuilder builder3 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder2.build()));
        builder3.tag = 3;

        TagSpecBuilder builder4 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder3.build()));
        builder4.tag = 4;

        TagSpecBuilder builder5 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder4.build()));
        builder5.tag = 5;

        // The tags rise by one per step. To add a seventh field, insert one more annotate-and-next
        // step with tag 7 here.
        TagSpecBuilder builder6 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder5.build()));
        builder6.tag = 6;

        // The tag-6 annotation goes to finish rather than starting another builder, which closes
        // the chain.
        BooleanHashUtils.finish(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder6.build()));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        SixFieldEvent event = (SixFieldEvent) obj;
        EncoderContext context = (EncoderContext) obj2;

        throw null;
    }

    private SixStepEncoderConfig() {
    }
}

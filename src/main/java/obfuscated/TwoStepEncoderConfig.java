/*
 * Singleton encoder for TwoFieldEvent values. Its static initializer builds a ProtoTagAnnotation
 * for TagSpecBuilder tag 1, then one for tag 2.
 */
package obfuscated;

public final class TwoStepEncoderConfig implements Encoder {
    public static final TwoStepEncoderConfig INSTANCE;

    static {
        INSTANCE = new TwoStepEncoderConfig();

        TagSpecBuilder builder = new TagSpecBuilder();
        builder.tag = 1;

        // The tag-1 annotation is passed to nextTagSpecBuilder, which returns the builder for tag
        // 2.
        TagSpecBuilder builder2 = BooleanHashUtils.nextTagSpecBuilder(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder.build()));
        builder2.tag = 2;

        // The tag-2 annotation goes to finish, which ends the two-step chain.
        BooleanHashUtils.finish(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder2.build()));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        TwoFieldEvent event = (TwoFieldEvent) obj;
        EncoderContext context = (EncoderContext) obj2;

        throw null;
    }

    private TwoStepEncoderConfig() {
    }
}

/*
 * Singleton encoder for SingleFieldEvent values. Its static initializer builds one
 * ProtoTagAnnotation from a TagSpecBuilder with tag 1.
 */
package obfuscated;

public final class SingleEncoderConfig implements Encoder {
    public static final SingleEncoderConfig INSTANCE;

    static {
        INSTANCE = new SingleEncoderConfig();

        TagSpecBuilder builder = new TagSpecBuilder();
        builder.tag = 1;

        // With only one tag there is no next builder, so the first annotation goes straight to
        // BooleanHashUtils.finish.
        BooleanHashUtils.finish(ViewBindingAdapter.annotate(ProtoTagAnnotation.class, builder.build()));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        SingleFieldEvent event = (SingleFieldEvent) obj;
        EncoderContext context = (EncoderContext) obj2;

        throw null;
    }

    private SingleEncoderConfig() {
    }
}

/*
 * Singleton encoder for frame records whose static initializer builds protobuf field tags numbered
 * 1 to 3.
 */
package obfuscated;

public final class FrameEncoderConfig implements ValueEncoder {
    public static final FrameEncoderConfig INSTANCE = new FrameEncoderConfig();

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private FrameEncoderConfig() {
    }

    @Override
    public final void encode(Object value, Object context) {
        FrameRecord record = (FrameRecord) value;
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }

    static {
        // Each later builder is derived from the annotation built just before it, and only its tag
        // number is then reassigned: 1, then 2, then 3.
        ProtobufTagBuilder firstBuilder = new ProtobufTagBuilder();
        firstBuilder.tag = 1;
        ProtobufTagBuilder secondBuilder = unnamed.ComponentFactory.newProtobufTagBuilderCopy(HashUtils.withProperty(ProtobufTag.class, firstBuilder.build()));
        secondBuilder.tag = 2;
        ProtobufTagBuilder thirdBuilder = unnamed.ComponentFactory.newProtobufTagBuilderCopy(HashUtils.withProperty(ProtobufTag.class, secondBuilder.build()));
        thirdBuilder.tag = 3;
        BooleanHashUtils.accept(HashUtils.withProperty(ProtobufTag.class, thirdBuilder.build()));
    }
}

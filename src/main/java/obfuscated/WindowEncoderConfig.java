/*
 * Singleton encoder for window records whose static initializer builds protobuf field tags 1 and
 * 2.
 */
package obfuscated;

public final class WindowEncoderConfig implements ValueEncoder {
    public static final WindowEncoderConfig INSTANCE = new WindowEncoderConfig();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private WindowEncoderConfig() {
    }

    @Override
    public final void encode(Object value, Object context) {
        WindowRecord record = (WindowRecord) value;
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }

    static {
        // The second tag is derived from the annotation built from the first one, then renumbered
        // to 2.
        ProtobufTagBuilder firstBuilder = new ProtobufTagBuilder();
        firstBuilder.tag = 1;
        ProtobufTagBuilder secondBuilder = unnamed.ComponentFactory.newProtobufTagBuilderCopy(HashUtils.withProperty(ProtobufTag.class, firstBuilder.build()));
        secondBuilder.tag = 2;
        BooleanHashUtils.accept(HashUtils.withProperty(ProtobufTag.class, secondBuilder.build()));
    }
}

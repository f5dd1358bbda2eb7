package obfuscated;

public final class LogEventEncoder implements Ef0 {
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();

    static {
        ConfigBuilder builder = new ConfigBuilder();
        builder.tag = 1;
        DescriptorFactory.create(BooleanHashUtils.mapOf(ProtoTag.class, builder.build()));
    }

    private LogEventEncoder() {
    }

    @Override
    public final void a(Object obj, Object obj2) {
        MD1 event = (MD1) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }
}

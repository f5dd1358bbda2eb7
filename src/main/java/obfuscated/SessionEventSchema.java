/*
 * Holds the single SessionEvent encoder and, when the class loads, builds one TagAnnotation map
 * with tag 1 and passes it to BooleanHashUtils.register.
 */
package obfuscated;

public final class SessionEventSchema implements Encoder {
    public static final SessionEventSchema INSTANCE = new SessionEventSchema();

    static {
        TagBuilder b = new TagBuilder();
        b.tag = 1;
        BooleanHashUtils.register(HashUtils.annotationMap(TagAnnotation.class, b.build()));
    }

    @Override
    public final void configure(Object obj, Object obj2) {
        SessionEvent sessionEvent = (SessionEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }

    private SessionEventSchema() {
    }
}

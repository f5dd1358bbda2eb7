/*
 * Holds the single AccountEvent encoder and, when the class loads, builds three EncodedRecord
 * annotation maps tagged 1, 2 and 3, passing only the last to BooleanHashUtils.register.
 */
package obfuscated;

public final class AccountEventSchema implements Encoder {
    public static final AccountEventSchema INSTANCE = new AccountEventSchema();

    static {
        ConfigBuilder b = new ConfigBuilder();
        b.tag = 1;
        // Each builder starts from the map built just before it; after that only its tag is
        // changed.
        ConfigBuilder a = unnamed.ComponentFactory.configBuilderFrom(ConfigFactory.annotationMap(EncodedRecord.class, b.build()));
        a.tag = 2;
        ConfigBuilder a2 = unnamed.ComponentFactory.configBuilderFrom(ConfigFactory.annotationMap(EncodedRecord.class, a.build()));
        a2.tag = 3;
        BooleanHashUtils.register(ConfigFactory.annotationMap(EncodedRecord.class, a2.build()));
    }

    @Override
    public final void configure(Object obj, Object obj2) {
        AccountEvent accountEvent = (AccountEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }

    private AccountEventSchema() {
    }
}

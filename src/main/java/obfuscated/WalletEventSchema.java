/*
 * Holds the single WalletEvent encoder and, when the class loads, builds six TagAnnotation maps
 * tagged 1 through 6, each builder seeded from the previous map. Only the last map is registered
 * with BooleanHashUtils.
 */
package obfuscated;

public final class WalletEventSchema implements Encoder {
    public static final WalletEventSchema INSTANCE = new WalletEventSchema();

    static {
        TagBuilder b = new TagBuilder();
        b.tag = 1;
        // Each tagBuilderFrom call starts from the map just built, so the maps tagged 1 to 5 lead
        // in turn to the final builder, tagged 6.
        TagBuilder a = unnamed.ComponentFactory.tagBuilderFrom(HashUtils.annotationMap(TagAnnotation.class, b.build()));
        a.tag = 2;
        TagBuilder a2 = unnamed.ComponentFactory.tagBuilderFrom(HashUtils.annotationMap(TagAnnotation.class, a.build()));
        a2.tag = 3;
        TagBuilder a3 = unnamed.ComponentFactory.tagBuilderFrom(HashUtils.annotationMap(TagAnnotation.class, a2.build()));
        a3.tag = 4;
        TagBuilder a4 = unnamed.ComponentFactory.tagBuilderFrom(HashUtils.annotationMap(TagAnnotation.class, a3.build()));
        a4.tag = 5;
        TagBuilder a5 = unnamed.ComponentFactory.tagBuilderFrom(HashUtils.annotationMap(TagAnnotation.class, a4.build()));
        a5.tag = 6;
        BooleanHashUtils.register(HashUtils.annotationMap(TagAnnotation.class, a5.build()));
    }

    @Override
    public final void configure(Object obj, Object obj2) {
        WalletEvent walletEvent = (WalletEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }

    private WalletEventSchema() {
    }
}

/*
 * Provides one shared encoder for SimpleConfigData through INSTANCE; the private constructor rules
 * out other instances.
 */
package obfuscated;

public final class SimpleConfigEncoder implements MessageEncoder {
   public static final SimpleConfigEncoder INSTANCE = new SimpleConfigEncoder();

   static {
      // Builders for tags 1 to 3 are chained. Each built map, keyed by ProtobufTag.class, goes to
      // nextTagBuilder for the next builder, and the tag 3 map goes to finishProperties.
      ProtobufTagBuilder builder1 = new ProtobufTagBuilder();
      builder1.tag = 1;
      ProtobufTagBuilder builder2 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder1.build()));
      builder2.tag = 2;
      ProtobufTagBuilder builder3 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder2.build()));
      builder3.tag = 3;
      obfuscated.BooleanHashUtils.finishProperties(PropertyMaps.mapOf(ProtobufTag.class, builder3.build()));
   }

   private SimpleConfigEncoder() {
   }

   @Override
   public final void encode(Object value, Object context) {
      SimpleConfigData data = (SimpleConfigData)value;
      EncoderContext encoderContext = (EncoderContext)context;
      throw null;
   }
}

/*
 * Provides one shared encoder for DescriptorData through INSTANCE, and the private constructor
 * keeps any other instance from being made.
 */
package obfuscated;

public final class DescriptorEncoder implements MessageEncoder {
   public static final DescriptorEncoder INSTANCE = new DescriptorEncoder();

   private DescriptorEncoder() {
   }

   static {
      // Chains four ProtobufTagBuilder steps. Each builder gets its tag and is built into a map
      // keyed by ProtobufTag.class, and nextTagBuilder turns that map into the next builder. The
      // tag 4 map goes to finishProperties.
      ProtobufTagBuilder builder1 = new ProtobufTagBuilder();
      builder1.tag = 1;
      ProtobufTagBuilder builder2 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder1.build()));
      builder2.tag = 2;
      ProtobufTagBuilder builder3 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder2.build()));
      builder3.tag = 3;
      ProtobufTagBuilder builder4 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder3.build()));
      builder4.tag = 4;
      obfuscated.BooleanHashUtils.finishProperties(PropertyMaps.mapOf(ProtobufTag.class, builder4.build()));
   }

   @Override
   public final void encode(Object value, Object context) {
      // The casts fix the accepted types, so any other value or context type fails with
      // ClassCastException.
      DescriptorData data = (DescriptorData)value;
      EncoderContext encoderContext = (EncoderContext)context;
      throw null;
   }
}

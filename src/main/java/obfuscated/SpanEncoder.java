/*
 * Provides one shared encoder for SpanData through INSTANCE; its static block builds one
 * ConfigBuilder with tag 1 and passes its map to finishProperties.
 */
package obfuscated;

public final class SpanEncoder implements MessageEncoder {
   public static final SpanEncoder INSTANCE = new SpanEncoder();

   static {
      ConfigBuilder builder1 = new ConfigBuilder();
      builder1.tag = 1;
      obfuscated.BooleanHashUtils.finishProperties(ConfigFactory.mapOf(EncodedRecord.class, builder1.build()));
   }

   private SpanEncoder() {
   }

   @Override
   public final void encode(Object value, Object context) {
      SpanData data = (SpanData)value;
      EncoderContext encoderContext = (EncoderContext)context;
      throw null;
   }
}

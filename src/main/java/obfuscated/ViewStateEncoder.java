/*
 * Provides one shared encoder for ViewStateData through INSTANCE; the private constructor prevents
 * other instances.
 */
package obfuscated;

import unnamed.ComponentFactory;

public final class ViewStateEncoder implements MessageEncoder {
   public static final ViewStateEncoder INSTANCE = new ViewStateEncoder();

   static {
      // Tag 1's built map, keyed by EncodedRecord.class, gives the tag 2 builder through
      // ComponentFactory.nextConfigBuilder, and the tag 2 map goes to finishProperties.
      ConfigBuilder builder1 = new ConfigBuilder();
      builder1.tag = 1;
      ConfigBuilder builder2 = ComponentFactory.nextConfigBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder1.build()));
      builder2.tag = 2;
      obfuscated.BooleanHashUtils.finishProperties(ConfigFactory.mapOf(EncodedRecord.class, builder2.build()));
   }

   private ViewStateEncoder() {
   }

   @Override
   public final void encode(Object value, Object context) {
      ViewStateData data = (ViewStateData)value;
      EncoderContext encoderContext = (EncoderContext)context;
      throw null;
   }
}

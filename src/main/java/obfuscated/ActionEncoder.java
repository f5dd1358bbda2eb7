/*
 * Provides one shared encoder for ActionData, reachable only through INSTANCE because the
 * constructor is private.
 */
package obfuscated;

import unnamed.ComponentFactory;

public final class ActionEncoder implements MessageEncoder {
   public static final ActionEncoder INSTANCE = new ActionEncoder();

   static {
      // Each builder gets its tag and is built into a map keyed by EncodedRecord.class. That map
      // yields the next builder, and the map for tag 3 goes to finishProperties.
      ConfigBuilder builder1 = new ConfigBuilder();
      builder1.tag = 1;
      ConfigBuilder builder2 = ComponentFactory.nextConfigBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder1.build()));
      builder2.tag = 2;
      ConfigBuilder builder3 = ComponentFactory.nextConfigBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder2.build()));
      builder3.tag = 3;
      obfuscated.BooleanHashUtils.finishProperties(ConfigFactory.mapOf(EncodedRecord.class, builder3.build()));
   }

   private ActionEncoder() {
   }

   @Override
   public final void encode(Object value, Object context) {
      ActionData data = (ActionData)value;
      EncoderContext encoderContext = (EncoderContext)context;
      throw null;
   }
}

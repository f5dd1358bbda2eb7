/*
 * Provides one shared encoder for SessionConfigData through INSTANCE; its static block builds
 * ProtobufTagBuilder chains for tags 1 to 15.
 */
package obfuscated;

import java.util.Collections;
import java.util.HashMap;

public final class SessionConfigEncoder implements MessageEncoder {
   public static final SessionConfigEncoder INSTANCE = new SessionConfigEncoder();

   static {
      // Tags 1 to 9 form one chain. Each builder gets its tag and is built into a map keyed by
      // ProtobufTag.class, and nextTagBuilder turns that map into the next builder.
      ProtobufTagBuilder builder1 = new ProtobufTagBuilder();
      builder1.tag = 1;
      ProtobufTagBuilder builder2 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder1.build()));
      builder2.tag = 2;
      ProtobufTagBuilder builder3 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder2.build()));
      builder3.tag = 3;
      ProtobufTagBuilder builder4 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder3.build()));
      builder4.tag = 4;
      ProtobufTagBuilder builder5 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder4.build()));
      builder5.tag = 5;
      ProtobufTagBuilder builder6 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder5.build()));
      builder6.tag = 6;
      ProtobufTagBuilder builder7 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder6.build()));
      builder7.tag = 7;
      ProtobufTagBuilder builder8 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder7.build()));
      builder8.tag = 8;
      ProtobufTagBuilder builder9 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder8.build()));
      builder9.tag = 9;
      // The tag 9 map isn't fed to nextTagBuilder; instead it is copied into a new HashMap and
      // wrapped by Collections.unmodifiableMap.
      HashMap properties = PropertyMaps.mapOf(ProtobufTag.class, builder9.build());
      Collections.unmodifiableMap(new HashMap<>(properties));
      // Tag 10 starts from a fresh ProtobufTagBuilder, not one derived from the tag 9 map, so tags
      // 10 to 15 form a second chain.
      ProtobufTagBuilder builder10 = new ProtobufTagBuilder();
      builder10.tag = 10;
      ProtobufTagBuilder builder11 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder10.build()));
      builder11.tag = 11;
      ProtobufTagBuilder builder12 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder11.build()));
      builder12.tag = 12;
      ProtobufTagBuilder builder13 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder12.build()));
      builder13.tag = 13;
      ProtobufTagBuilder builder14 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder13.build()));
      builder14.tag = 14;
      ProtobufTagBuilder builder15 = obfuscated.BooleanHashUtils.nextTagBuilder(PropertyMaps.mapOf(ProtobufTag.class, builder14.build()));
      builder15.tag = 15;
      // Only the tag 15 map reaches finishProperties.
      obfuscated.BooleanHashUtils.finishProperties(PropertyMaps.mapOf(ProtobufTag.class, builder15.build()));
   }

   /**
    * The private constructor keeps INSTANCE the only object of this class.
    */
   private SessionConfigEncoder() {
   }

   @Override
   public final void encode(Object value, Object context) {
      // The casts mean any value or context of another type fails with ClassCastException.
      SessionConfigData data = (SessionConfigData)value;
      EncoderContext encoderContext = (EncoderContext)context;
      throw null;
   }
}

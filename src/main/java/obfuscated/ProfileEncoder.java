/*
 * Provides a singleton encoder for ProfileRecord values; at class load its static block builds one
 * field tag numbered 1 and passes the map to BooleanHashUtils.toDescriptor.
 */
package obfuscated;

public final class ProfileEncoder implements Encoder {
   public static final ProfileEncoder INSTANCE = new ProfileEncoder();

   static {
      FieldTagBuilder builder = new FieldTagBuilder();
      builder.tag = 1;
      BooleanHashUtils.toDescriptor(ViewBindingAdapter.mapOf(FieldTag.class, builder.build()));
   }

   @Override
   public final void encode(Object value, Object context) {
      ProfileRecord record = (ProfileRecord) value;
      EncoderContext encoderContext = (EncoderContext) context;
      throw null;
   }

   private ProfileEncoder() {}
}

/*
 * Provides a singleton encoder for EventRecord values; at class load its static block builds one
 * field tag numbered 1 and passes the map to BooleanHashUtils.toDescriptor.
 */
package obfuscated;

public final class EventEncoder implements Encoder {
   public static final EventEncoder INSTANCE = new EventEncoder();

   static {
      FieldTagBuilder builder = new FieldTagBuilder();
      builder.tag = 1;
      BooleanHashUtils.toDescriptor(ViewBindingAdapter.mapOf(FieldTag.class, builder.build()));
   }

   @Override
   public final void encode(Object value, Object context) {
      EventRecord record = (EventRecord) value;
      EncoderContext encoderContext = (EncoderContext) context;
      throw null;
   }

   private EventEncoder() {}
}

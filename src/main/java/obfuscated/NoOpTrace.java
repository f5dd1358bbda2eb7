/*
 * Trace whose start, end, flush and close do nothing, with one shared instance in NO_OP for
 * callers that need no tracing.
 */
package obfuscated;

public final class NoOpTrace extends TaggedTrace {
   public static final NoOpTrace NO_OP = new NoOpTrace("unusedTag");

   public NoOpTrace(String tag) {
      super(tag);
   }

   @Override
   public final void close() {
   }

   @Override
   public final void end(long time) {
   }

   @Override
   public final void flush() {
   }

   @Override
   public final void start(long time) {
   }
}

/*
 * Declares how a request is started, paused and cleared, and queried for its state.
 */
package obfuscated;

public interface Request2 {
   boolean isComplete();

   void clear();

   void begin();

   boolean isEquivalentTo(Request2 other);

   boolean isCancelled();

   void pause();

   boolean isRunning();

   boolean isResourceSet();
}

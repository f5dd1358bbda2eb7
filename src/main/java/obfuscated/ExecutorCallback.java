/*
 * Watches task completions and, for a message that neither succeeded nor was canceled, posts a
 * FailureNotifier built from this callback and the message to the executor, as long as listener is
 * not null.
 */
package obfuscated;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public final class ExecutorCallback implements TaskCompletionListener {
   public final Executor executor;
   public final Object lock = new Object();
   @Nullable
   public final FailureListener listener;

   public ExecutorCallback(Executor executor, FailureListener listener) {
      this.executor = executor;
      this.listener = listener;
   }

   @Override
   public final void onComplete(MessageWrapper message) {
      if (!message.isSuccessful() && !message.isCanceled()) {
         synchronized (this.lock) {
            if (this.listener == null) {
               return;
            }
         }
         this.executor.execute(new FailureNotifier(this, message));
      }
   }
}

/*
 * Runs one of two jobs chosen by the constructor: a binding timeout check on an IpcConnection, or
 * a wrapped Runnable run at thread priority 0.
 */
package obfuscated;

public final class TaskRunnable implements Runnable {
   public final int kind;
   public final Object target;

   public TaskRunnable(IpcConnection connection) {
      this.kind = 0;
      this.target = connection;
   }

   public TaskRunnable(Runnable runnable) {
      this.kind = 1;
      this.target = runnable;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         IpcConnection connection = (IpcConnection)this.target;
         // State is read and fail is called under the connection's lock, so no concurrent state
         // change can come between them; only state 1 is failed.
         synchronized(connection) {
            if (connection.state == 1) {
               connection.fail(1, "Timed out while binding");
            }
         }

         return;
      }
      default:
         android.os.Process.setThreadPriority(0);
         Runnable runnable = (Runnable)this.target;
         runnable.run();
      }
   }
}

/*
 * Runs each task synchronously on the calling thread, before execute returns.
 */
package obfuscated

import java.util.concurrent.Executor

object DirectExecutor : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}

/*
 * Writes a snapshot of every live thread's name, state and stack trace to the app log as a single
 * message.
 */
package obfuscated

object ThreadDumper {
    @JvmStatic
    fun dumpThreads() {
        val threadsStackTraceBuilder = StringBuilder("Thread dump")
        // getAllStackTraces takes one snapshot, so threads started afterwards do not appear.
        val threadStackTraces = Thread.getAllStackTraces() as Map<Thread, Array<StackTraceElement>>
        for (thread in threadStackTraces.keys) {
            val stackTrace = threadStackTraces[thread] as Array<StackTraceElement>
            // Each thread is written as a quoted name, a state line, one "at" line per frame and a
            // closing blank line.
            threadsStackTraceBuilder.append('\"')
                .append(thread.name)
                .append("\" ")
                .append("\n   java.lang.Thread.State: ")
                .append(thread.state)
            for (stackTraceElement in stackTrace) {
                threadsStackTraceBuilder.append("\n        at ").append(stackTraceElement)
            }
            threadsStackTraceBuilder.append("\n\n")
        }
        AppLogger.logMessage(threadsStackTraceBuilder.toString())
    }
}

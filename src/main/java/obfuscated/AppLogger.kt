/*
 * Each function hands its arguments unchanged to the Timber call of its level, so where a line
 * ends up depends only on the trees planted in Timber. @JvmStatic lets Java call them as plain
 * static methods.
 */
package obfuscated

import timber.log.Timber

/**
 * The app's logging facade over Timber. The several names of a level are the ones the code
 * calls; `Default` and `instance` are the logger itself.
 */
object AppLogger {

    /**
     * Default and instance both refer to this same object, for callers that reach the logger
     * through a field.
     */
    @JvmField
    val Default = this

    @JvmField
    val instance = this

    /**
     * Debug level: d, debug, log and logMessage all reach Timber.d, and log with a throwable
     * records it at debug, not error; logMessage passes no args, so its text is used as is.
     */
    @JvmStatic fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun d(t: Throwable?) = Timber.d(t)
    @JvmStatic fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun log(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun log(t: Throwable?, message: String?, vararg args: Any?) = Timber.d(t, message, *args)
    @JvmStatic fun logMessage(message: String?) = Timber.d(message)

    @JvmStatic fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun info(t: Throwable?, message: String?, vararg args: Any?) = Timber.i(t, message, *args)

    @JvmStatic fun w(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)
    @JvmStatic fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun warn(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)

    @JvmStatic fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun e(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)
    /**
     * From here on message defaults to null, so a call may pass only the throwable, which Timber.e
     * then logs on its own.
     */
    @JvmStatic fun error(t: Throwable?, message: String? = null, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun exception(t: Throwable?, message: String? = null, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun logException(t: Throwable?, message: String? = null, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun logError(t: Throwable?, message: String? = null, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun logThrowable(t: Throwable?, message: String? = null, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun report(t: Throwable?, message: String? = null, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun reportError(t: Throwable?, message: String? = null, vararg args: Any?) = Timber.e(t, message, *args)
}

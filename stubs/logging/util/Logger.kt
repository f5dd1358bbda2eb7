// Stand-in for the logging library behind logging.util.Logger, which no registry serves: it
// writes to the Android log.
package logging.util

import android.util.Log

object Logger {
    @JvmStatic
    fun log(message: String) {
        Log.i("Logger", message)
    }
}

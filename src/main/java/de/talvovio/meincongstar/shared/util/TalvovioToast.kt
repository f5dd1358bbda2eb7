/*
 * Shows toasts in one place: every other method ends in show and only picks the duration, long for
 * errors by default and short for info and success messages.
 */
package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.widget.Toast
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Short messages at the bottom of the screen: hints, confirmations and errors.
 */
@Singleton
class TalvovioToast @Inject constructor() {

    /** Shows [text]; [duration] is [Toast.LENGTH_SHORT] (0) or [Toast.LENGTH_LONG] (1). */
    @JvmOverloads
    fun show(context: Context, text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, text, duration).show()
    }

    fun showShort(context: Context, text: CharSequence) = show(context, text, Toast.LENGTH_SHORT)

    fun showLong(context: Context, text: CharSequence) = show(context, text, Toast.LENGTH_LONG)

    /**
     * Long by default; a caller may pass a shorter duration.
     */
    @JvmOverloads
    fun showError(context: Context, text: CharSequence, duration: Int = Toast.LENGTH_LONG) = show(context, text, duration)

    /**
     * Short, through the default duration of show.
     */
    fun showInfo(context: Context, text: CharSequence) = show(context, text)

    fun showSuccess(context: Context, text: CharSequence) = show(context, text)

    /**
     * Same as showError with its long default.
     */
    fun error(context: Context, text: CharSequence) = showError(context, text)

    /**
     * Same as showSuccess: a short toast.
     */
    fun success(context: Context, text: CharSequence) = showSuccess(context, text)
}

package de.talvovio.meincongstar.shared.util

import android.content.Intent

object IntentHelper {

    /** A copy of [intent] with its action, data, extras, flags and target. */
    @JvmStatic
    fun copyIntent(intent: Intent): Intent = Intent(intent)
}

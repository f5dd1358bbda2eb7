package de.talvovio.meincongstar.shared.util

import android.content.Intent

object Intents {

    /**
     * A new intent carrying the action, data and extras of [intent], e.g. a deep link the app was
     * started with, so the next screen can handle it; the target component is left to the caller.
     */
    @JvmStatic
    fun createIntentFrom(intent: Intent?): Intent = Intent().apply {
        if (intent == null) return@apply
        action = intent.action
        data = intent.data
        intent.extras?.let { putExtras(it) }
    }
}

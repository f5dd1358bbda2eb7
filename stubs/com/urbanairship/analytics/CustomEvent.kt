// Stand-in for an Airship custom event (com.urbanairship.android), which no registry serves.
// Without an Airship server a tracked event goes to the Android log and is kept in [tracked]; the
// in-app automation shows the message the event triggers.
package com.urbanairship.analytics

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.urbanairship.automation.InAppAutomation
import java.util.concurrent.CopyOnWriteArrayList

class CustomEvent private constructor(val eventName: String) {

    fun track() {
        Log.i("Airship", "custom event $eventName")
        tracked += eventName
        Handler(Looper.getMainLooper()).post { InAppAutomation.shared().onCustomEvent(eventName) }
    }

    class Builder(private val eventName: String) {
        fun build() = CustomEvent(eventName)
    }

    companion object {
        /** The names of the events tracked so far. */
        val tracked = CopyOnWriteArrayList<String>()

        @JvmStatic
        fun newBuilder(eventName: String) = Builder(eventName)
    }
}

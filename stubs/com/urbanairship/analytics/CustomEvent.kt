// Stand-in for an Airship custom event (com.urbanairship.android), which no registry serves.
// Without an Airship server a tracked event goes to the Android log.
package com.urbanairship.analytics

import android.util.Log

class CustomEvent private constructor(val eventName: String) {

    fun track() {
        Log.i("Airship", "custom event $eventName")
    }

    class Builder(private val eventName: String) {
        fun build() = CustomEvent(eventName)
    }

    companion object {
        @JvmStatic
        fun newBuilder(eventName: String) = Builder(eventName)
    }
}

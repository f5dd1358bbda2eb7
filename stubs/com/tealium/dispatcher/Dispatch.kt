// Stand-in for the Tealium SDK's dispatches (com.tealium:kotlin-core), which no registry serves:
// an event or a view with its data.
package com.tealium.dispatcher

abstract class Dispatch(val type: String, val name: String, private val data: Map<String, Any>) {
    fun payload(): Map<String, Any> = data
}

class TealiumEvent(eventName: String, data: Map<String, Any> = emptyMap()) : Dispatch("event", eventName, data)

class TealiumView(viewName: String, data: Map<String, Any> = emptyMap()) : Dispatch("view", viewName, data)

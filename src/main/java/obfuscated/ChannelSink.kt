/*
 * Contract for emitting an event with a timeout and a drawing block, and for adding or removing
 * listeners.
 */
package obfuscated

public interface ChannelSink {

    public fun tryEmit(event: Emission, timeoutMillis: Long, block: DrawScope.() -> Unit): Boolean

    public fun addListener(listener: Listener): Boolean

    public fun removeListener(listener: Listener)
}

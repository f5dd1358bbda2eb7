/*
 * Copies the registry's minimum and maximum durations once, when each instance is built.
 */
package obfuscated

class TimeLimits {
    val minDuration: Long = SerializerRegistry.limits.minDuration
    val maxDuration: Long = SerializerRegistry.limits.maxDuration
}

/*
 * Groups timeout values read from SerializerRegistry.defaults at construction. minTimeout and
 * maxTimeout share shortTimeout, and the other three use defaultTimeout.
 */
package obfuscated

class TimeoutSettings {

    val minTimeout = SerializerRegistry.defaults.shortTimeout

    val maxTimeout = SerializerRegistry.defaults.shortTimeout

    val retryDelay = SerializerRegistry.defaults.defaultTimeout

    val pollInterval = SerializerRegistry.defaults.defaultTimeout

    val idleTimeout = SerializerRegistry.defaults.defaultTimeout
}

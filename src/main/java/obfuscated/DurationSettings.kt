/*
 * Collects named timeout, interval and delay values, each read once at construction. All come from
 * SerializerRegistry.defaults except startDelay, which comes from Shapes.defaultDelay.
 * connectTimeout, writeTimeout and keepAlive share defaultTimeout.
 */
package obfuscated

class DurationSettings {

    val sessionTimeout = SerializerRegistry.defaults.sessionTimeout

    val connectTimeout = SerializerRegistry.defaults.defaultTimeout

    val readTimeout = SerializerRegistry.defaults.longTimeout

    val writeTimeout = SerializerRegistry.defaults.defaultTimeout

    val callTimeout = SerializerRegistry.defaults.longTimeout

    val pingInterval = SerializerRegistry.defaults.extendedTimeout

    val keepAlive = SerializerRegistry.defaults.defaultTimeout

    val startDelay = Shapes.defaultDelay

    val longDelay = SerializerRegistry.defaults.extendedTimeout

    val maxIdle = SerializerRegistry.defaults.longTimeout
}

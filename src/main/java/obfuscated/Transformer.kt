/*
 * Maps a DeviceInfo to a value of the chosen type T.
 */
package obfuscated

interface Transformer<T> {
    fun apply(deviceInfo: DeviceInfo): T
}

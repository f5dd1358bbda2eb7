/*
 * Single-method interface, so a lambda can implement it; parse may throw JsonException.
 */
package obfuscated

import com.urbanairship.json.JsonException

fun interface JsonParser<T> {
    @Throws(JsonException::class)
    fun parse(index: Int, values: LinkedHashMap<*, *>, key: String): Any?
}

/*
 * Holds two insertion-ordered maps, named byKey and byValue.
 */
package obfuscated

import java.util.LinkedHashMap

class LinkedMaps {
    val byKey = LinkedHashMap<Any, Any?>()
    val byValue = LinkedHashMap<Any?, Any>()
}

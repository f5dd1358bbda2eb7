/*
 * A TypeSource that also exposes a java.lang.reflect.Type.
 */
package obfuscated

import java.lang.reflect.Type

interface TypeProvider : TypeSource {

    val type: Type
}

/*
 * Singleton implementing d whose lock and unlock bodies are empty.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.storage.d

object NoOpLock : d {

    override fun lock() {}

    override fun unlock() {}
}

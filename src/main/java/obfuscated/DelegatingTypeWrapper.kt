/*
 * Forwards every call of the abstract base r to a wrapped r instance, so subclasses can change
 * selected answers.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.r

open class DelegatingTypeWrapper(private val delegate: r) : r() {
    final override fun a(): Boolean = delegate.a()

    /**
     * b and d stay open for subclasses to override; the other four forwards are final.
     */
    override fun b(): Boolean = delegate.b()

    final override fun c(annotations: E5): E5 = delegate.c(annotations)

    override fun d(key: a10): RR0? = delegate.d(key)

    final override fun e(): Boolean = delegate.e()

    final override fun f(topLevelType: a10, position: Variance): a10 = delegate.f(topLevelType, position)
}

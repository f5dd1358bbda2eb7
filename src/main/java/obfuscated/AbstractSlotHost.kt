/*
 * Abstract host contract whose lifecycle and query hooks default to doing nothing, while the state
 * flags, item count, coroutine context, item callbacks, content registration and key binding must
 * be supplied by each subclass.
 */
package obfuscated

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import kotlin.coroutines.CoroutineContext

abstract class AbstractSlotHost {

    open fun reset() = Unit

    open fun attach(composer: Composer) = Unit
    open fun detach(composer: Composer) = Unit

    /**
     * Subclasses that do not override this all share the single SlotHostDefaults.FALLBACK value.
     */
    open fun getFallback(): Density2 = SlotHostDefaults.FALLBACK

    open fun prepare() = Unit
    abstract fun isEnabled(): Boolean

    abstract fun isActive(): Boolean

    abstract fun isVisible(): Boolean

    open fun collectKeys(keys: Set<Any>) = Unit

    abstract fun getCount(): Int

    /**
     * By default no key has a handler, whatever bind has been given.
     */
    open fun findHandler(key: SlotKey): SlotHandler? = null

    abstract fun getCoroutineContext(): CoroutineContext

    abstract fun onItemAdded(item: SlotItem)

    abstract fun onItemRemoved(item: SlotItem)
    abstract fun onItemUpdated(item: SlotItem)

    abstract fun registerContent(
        item: SlotItem,
        content: ComposableLambdaImpl
    )

    abstract fun bind(
        key: SlotKey,
        handler: SlotHandler
    )

    abstract fun unbind(key: SlotKey)
}

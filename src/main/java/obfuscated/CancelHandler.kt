/*
 * Abstract cancellation callback that can also sit in a lock-free linked list.
 */
package obfuscated

import kotlinx.coroutines.internal.LockFreeLinkedListNode

private abstract class CancelHandler : LockFreeLinkedListNode(), Function1<Throwable, kotlin.Unit> {
    abstract fun onCancel(cause: Throwable?)
}

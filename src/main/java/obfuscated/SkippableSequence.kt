package obfuscated

import kotlin.sequences.Sequence as ItemSequence

/**
 * A sequence that can drop its first elements.
 */
public interface SkippableSequence<out T> : ItemSequence<T> {
    /**
     * Returns a sequence without the first [n] elements.
     */
    public fun drop(n: Int): ItemSequence<T>
}

/*
 * Open class extending SequencesKt__SequencesKt, inheriting its members without adding any.
 */
package obfuscated

import kotlin.sequences.SequencesKt__SequencesKt

public open class SequenceUtils: SequencesKt__SequencesKt()

package obfuscated

/**
 * Marks a slot of [DistinctCombinedLiveData] that has not received a value yet; unlike null, it is
 * never a value of a source.
 */
object NotSet

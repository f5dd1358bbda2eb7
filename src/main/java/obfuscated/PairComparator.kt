package obfuscated


/**
 * Orders the discounts of prices (each beside the price it belongs to) by how long they last, the
 * shortest first, so the steps of a total price rise in time.
 */
class PairComparator : Comparator<Pair<Price, Promotion>> {
    override fun compare(a: Pair<Price, Promotion>, b: Pair<Price, Promotion>): Int =
        a.second.duration().compareTo(b.second.duration())

    private fun Promotion.duration() = (iterations ?: 0) * (iterationUnitMultiplier ?: 1)
}

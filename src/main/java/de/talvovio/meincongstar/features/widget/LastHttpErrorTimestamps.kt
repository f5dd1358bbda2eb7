package de.talvovio.meincongstar.features.widget

/** When loading a contract's data use for the widgets last failed with an HTTP error (epoch ms). */
data class LastHttpErrorTimestamps(val timestamps: List<Pair<String, Long>>) {

    fun getTimestamp(contractId: String): Long? = timestamps.lastOrNull { it.first == contractId }?.second

    fun setTimestamp(contractId: String, timestamp: Long) =
        LastHttpErrorTimestamps(timestamps.filterNot { it.first == contractId } + (contractId to timestamp))
}

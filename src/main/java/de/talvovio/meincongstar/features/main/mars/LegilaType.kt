package de.talvovio.meincongstar.features.main.mars

/**
 * How a bank account's direct debit mandate was legitimated ("legila" in the backend's bank
 * account). The older app only carries the value along and reads none of its kinds.
 */
enum class LegilaType

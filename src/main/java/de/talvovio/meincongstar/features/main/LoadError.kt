package de.talvovio.meincongstar.features.main

/**
 * Loading the customer and contract data (v12/load) failed.
 */
class LoadError @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)

/**
 * The HTTP cache holds no load answer yet (the request was limited to the cache).
 */
class NoCachedResponseAvailableError : Exception("No cached load response available")

package de.talvovio.meincongstar.core.network.retrofit

/**
 * An authenticated remote call was made while no customer id is stored.
 */
class CustomerIdMissingException(message: String) : IllegalArgumentException(message)

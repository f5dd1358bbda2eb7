package de.talvovio.meincongstar.core.models.download

/** No app on the phone can open (or share) a downloaded file of this type. */
class OpenOrShareFileException(cause: Throwable? = null) : Exception(cause)

package de.talvovio.meincongstar.core.models.download

/** A document could not be downloaded; [message] is the text the user is shown. */
class DownloadException(message: String, cause: Throwable? = null) : Exception(message, cause)

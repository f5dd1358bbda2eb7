/*
 * Base for request bodies: a content type, a size hint of -1 unless overridden, and writing into a
 * sink.
 */
package obfuscated

import okhttp3.MediaType as ContentMediaType
import okio.BufferedSink as DataSink

abstract class RequestPayload {
    abstract fun contentType(): ContentMediaType?
    open fun getSizeHint(): Long = -1L
    abstract fun writeTo(sink: DataSink)

    companion object
}

package obfuscated

// Discards every byte written to it.
class NullSink : ByteSink {
    override val timeout: IoTimeout
        get() = IoTimeout.NONE

    override fun write(source: SegmentBuffer, byteCount: Long) {
        // Skipping consumes the bytes, so the source treats them as written.
        source.skip(byteCount)
    }

    override fun flush() {}
    override fun close() {}
}

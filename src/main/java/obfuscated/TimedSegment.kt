/*
 * Read-only contract for a segment with start and end times plus count, index and limit integers.
 */
package obfuscated

interface TimedSegment {

    val startTime: Long
    val count: Int
    val index: Int
    val endTime: Long
    val limit: Int
}

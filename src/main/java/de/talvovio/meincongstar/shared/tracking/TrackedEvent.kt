package de.talvovio.meincongstar.shared.tracking

/**
 * An event of the older app's tracking: the name it is reported under and its kind.
 */
interface TrackedEvent {
    val commonName: String
    val eventType: TrackingEventType
}

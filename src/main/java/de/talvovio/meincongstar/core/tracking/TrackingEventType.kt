package de.talvovio.meincongstar.core.tracking

/**
 * The kind of a tracked event.
 */
enum class TrackingEventType {
    Action,
    Transaction,
    ProcessFailure,
    TechnicalFailure,
}

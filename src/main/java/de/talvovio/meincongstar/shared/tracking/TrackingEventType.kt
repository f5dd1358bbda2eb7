/*
 * Tracking event types, each with a private, nullable description and event-name suffix.
 * ProcessFailure and TechnicalFailure share the suffix fail, View has no suffix, and Purchase has
 * neither value.
 */
package de.talvovio.meincongstar.shared.tracking

/**
 * Enum of possible tracking event types
 */
enum class TrackingEventType(private val eventTypeDescription: String?, private val eventNameSuffix: String?) {
    Impression("impression", "event"),
    Action("action", "event"),
    Transaction("transaction", "tr"),
    ProcessFailure("user fail", "fail"),
    TechnicalFailure("technical fail", "fail"),
    View("view", null),
    Purchase(null, null)
}

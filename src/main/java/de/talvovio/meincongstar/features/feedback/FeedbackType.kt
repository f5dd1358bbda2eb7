package de.talvovio.meincongstar.features.feedback

/**
 * What the user wants to give from the older help and service screen, in the order of its
 * feedback list (feedback_list_items): rate the app in the store, suggest an idea, report a
 * problem. The feedback screen receives the ordinal.
 */
enum class FeedbackType {
    RATING,
    IDEA,
    PROBLEM
}

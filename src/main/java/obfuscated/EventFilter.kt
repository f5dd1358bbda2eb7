/*
 * Decides for each event whether it passes; true means it is accepted.
 */
package obfuscated

interface EventFilter {
    fun accept(event: EventTypes.Event): Boolean
}

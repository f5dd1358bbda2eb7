/*
 * Declares a marker interface that extends BaseMarker without adding members.
 */
package obfuscated

interface ScrollableMarker: BaseMarker

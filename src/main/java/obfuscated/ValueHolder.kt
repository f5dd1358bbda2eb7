/*
 * Interface joining BaseHolder and HolderMarker without adding any members.
 */
package obfuscated

internal interface ValueHolder : BaseHolder, HolderMarker

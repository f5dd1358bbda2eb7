/*
 * Marker interface that extends PackageHolder and declares no members of its own.
 */
package obfuscated

interface Extension : PackageHolder

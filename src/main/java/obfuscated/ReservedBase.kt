/*
 * Abstract class with no members, usable only as a supertype.
 */
package obfuscated

abstract class ReservedBase

/*
 * Stateless class with an empty companion object and no members of its own.
 */
package obfuscated

class ConstantsHolder {

    companion object
}

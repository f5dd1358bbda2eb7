/*
 * Joins MutableState and CoroutineContextHolder into one generic type, adding no members.
 */
package obfuscated

interface ContractPlaceholder<T> : MutableState<T>, CoroutineContextHolder

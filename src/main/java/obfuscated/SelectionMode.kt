/*
 * A closed set of three singleton modes: Nominal, Selection and Edit.
 */
package obfuscated

sealed class SelectionMode {
    data object Nominal : SelectionMode()
    data object Selection : SelectionMode()
    data object Edit : SelectionMode()
}

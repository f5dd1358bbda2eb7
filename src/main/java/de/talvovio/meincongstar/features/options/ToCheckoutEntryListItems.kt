/*
 * Wraps a string in list-item tags: "a" becomes "<li>a</li>".
 */
package de.talvovio.meincongstar.features.options

internal object ToCheckoutEntryListItems : (String) -> String {
    override fun invoke(item: String): String {
        return "<li>${item}</li>"
    }
}

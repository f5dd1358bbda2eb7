/*
 * Address value whose four parts are optional and default to null.
 */
package obfuscated

data class PostalAddress(
    val street: String? = null,
    val houseNumber: String? = null,
    val city: String? = null,
    val zip: String? = null
)

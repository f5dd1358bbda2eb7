/*
 * A closed set of two singleton outcomes: PlayStoreRating or AppObscured.
 */
package obfuscated

sealed class StoreRatingPrompt {
    data object PlayStoreRating : StoreRatingPrompt()

    data object AppObscured : StoreRatingPrompt()
}

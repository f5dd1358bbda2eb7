/*
 * Provides a semantics block that adds nothing.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.SemanticsScope

/**
 * Usable wherever a semantics lambda is required.
 */
private object FairPriceSemanticsEmpty : (SemanticsScope) -> Unit {
    override fun invoke(semantics: SemanticsScope) {
        // Adds no semantics properties.
    }
}

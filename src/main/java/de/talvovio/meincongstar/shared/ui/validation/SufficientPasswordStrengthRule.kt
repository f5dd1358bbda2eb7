/*
 * Passes a password only when it has characters from at least three of four character groups.
 */
package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.AnnotationRule

class SufficientPasswordStrengthRule(ruleAnnotation: SufficientPasswordStrength) :
    AnnotationRule<SufficientPasswordStrength, String>(ruleAnnotation) {

    private val characterGroups: List<(Char) -> Boolean> = listOf(
        { it in 'a'..'z' },
        { it in 'A'..'Z' },
        { it in '0'..'9' },
        { it !in 'a'..'z' && it !in 'A'..'Z' && it !in '0'..'9' }
    )

    /**
     * A group counts once however many characters hit it, so "abc123" hits two groups and fails,
     * and null text hits none.
     */
    override fun isValid(password: String?): Boolean =
        characterGroups.count { group -> password.orEmpty().any(group) } >= 3
}

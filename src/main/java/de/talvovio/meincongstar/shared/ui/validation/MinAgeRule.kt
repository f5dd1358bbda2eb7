/*
 * Checks that a date string, parsed with the annotation's pattern, is at least the annotation's
 * number of years ago; empty or null input fails.
 */
package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.AnnotationRule
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.LocalDate

class MinAgeRule(ruleAnnotation: MinAge) : AnnotationRule<MinAge, String>(ruleAnnotation) {

    private val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(mRuleAnnotation.datePattern)
    /**
     * Computed once when the rule is built, so a rule kept alive past midnight still compares
     * against the cutoff from its creation day.
     */
    private val cutoffDate = LocalDate.now().minusYears(mRuleAnnotation.value.toLong())

    override fun isValid(date: String?): Boolean {
        if (date.isNullOrEmpty()) {
            return false
        }

        val parsed = LocalDate.parse(date, formatter)
        return parsed.isBefore(cutoffDate) || parsed.isEqual(cutoffDate)
    }

}

/*
 * Checks the IBAN and age rules one at a time, each built around its annotation object, with no
 * form around them. Robolectric supplies the real EditText used to test the input filters. Dates
 * go through DateFormatter, so the age rule gets the same format the app writes.
 */
package de.talvovio.meincongstar.shared.ui.validation

import android.widget.EditText
import de.talvovio.meincongstar.shared.util.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class IbanAndAgeRulesTest {

    @Test
    fun germanIbanRuleAcceptsDeAndTwentyDigitsOnly() {
        val rule = GermanIbanRule(GermanIban())

        // Without spaces this is DE plus 20 digits. The next input has 19 digits and fails, and
        // the lower-case de input fails too.
        assertTrue(rule.isValid("DE12 3456 7890 1234 5678 90"))
        assertFalse(rule.isValid("DE12 3456 7890 1234 5678 9"))
        assertFalse(rule.isValid("AT12 3456 7890 1234 5678 90"))
        assertFalse(rule.isValid("de12345678901234567890"))
        assertFalse(rule.isValid(""))
    }

    @Test
    fun ibanFiltersKeepUpperCaseLettersDigitsAndSpacesUpTo34Characters() {
        val editText = EditText(RuntimeEnvironment.getApplication())
        editText.filters = GermanIbanRule.filters

        editText.setText("de12-3456_7890 12")
        // Lower case is raised to upper case, - and _ are dropped, and the space stays.
        assertEquals("DE1234567890 12", editText.text.toString())

        editText.setText("D".repeat(40))
        // 40 letters are cut to 34.
        assertEquals(34, editText.text.length)
    }

    @Test
    fun foreignIbanRuleFailsOnlyForAnotherCountryCode() {
        val rule = NotAForeignIbanRule(NotAForeignIban())

        assertFalse(rule.isValid("AT61 1904 3002 3457 3201"))
        // Only a different country code fails. Input without a country code passes, including
        // empty input.
        assertTrue(rule.isValid("DE12 3456"))
        assertTrue(rule.isValid("1234"))
        assertTrue(rule.isValid(""))
    }

    @Test
    fun minAgeRulePassesFromTheBirthdayOfThatAgeOn() {
        val rule = MinAgeRule(MinAge(value = 16L))
        // Exactly 16 years before today passes. One day later the person is still 15, so the date
        // fails.
        val sixteenToday = LocalDate.now().minusYears(16)

        assertTrue(rule.isValid(DateFormatter.format(sixteenToday)))
        assertFalse(rule.isValid(DateFormatter.format(sixteenToday.plusDays(1))))
        assertFalse(rule.isValid(""))
        assertFalse(rule.isValid(null))
    }
}

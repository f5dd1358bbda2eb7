/*
 * Drives Validator over MutableLiveData fields whose rules are built with isTrueWithMessage, and
 * reads the error each field ends up with. The tests cover what validateAll sets on failed and
 * passing fields, how later updates clear only errors that were resolved, and what liveValidation
 * and extra validation change.
 */
package de.talvovio.validation

import androidx.lifecycle.MutableLiveData
import de.talvovio.validation.rules.ValidationRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ValidatorTest {

    private val resources = RuntimeEnvironment.getApplication().resources

    private fun field(value: String, vararg rules: Rule2<String>) = MutableLiveData(value).validate(*rules)

    private val required = isTrueWithMessage(ValidationRules.notEmpty(), "Pflichtfeld")
    private val zipCode = isTrueWithMessage(ValidationRules.matches("\\d{5}"), "Fünf Ziffern")

    @Test
    fun validateAllShowsTheFirstFailedRuleOfEachFieldAndFlagsOnlyTheFirstError() {
        val street = field("", required)
        // "12" passes required but fails zipCode, so the expected message comes from the second
        // rule.
        val zip = field("12", required, zipCode)
        val city = field("Bonn", required)
        val validator = Validator(resources).apply { addFields(street, zip, city) }

        assertFalse(validator.validateAll())

        assertEquals("Pflichtfeld", street.error.value?.message)
        // By default only the first failed field in add order, street, is flagged; zip's error
        // still appears, with the flag false.
        assertTrue(street.error.value!!.compileErrorsList)
        assertEquals("Fünf Ziffern", zip.error.value?.message)
        assertFalse(zip.error.value!!.compileErrorsList)
        assertNull(city.error.value)

        // With firstErrorOnly off, every failed field is flagged, so zip turns true as well.
        val flagsAll = Validator(resources, firstErrorOnly = false).apply { addFields(street, zip, city) }
        assertFalse(flagsAll.validateAll())
        assertTrue(street.error.value!!.compileErrorsList)
        assertTrue(zip.error.value!!.compileErrorsList)
    }

    @Test
    fun aChangeRemovesOnlyResolvedErrorsIncludingThoseOfFieldsThatCompareWithIt() {
        val email = field("a@b.de")
        val repetition = field("x@y.de", isTrueWithMessage(ValidationRules.sameAs(email), "Nicht gleich"))
        val zip = field("12", zipCode)
        val validator = Validator(resources).apply { addFields(email, repetition, zip) }
        assertFalse(validator.validateAll())

        // "123" still has too few digits, so the error stays until "12345".
        zip.update("123")
        assertEquals("Fünf Ziffern", zip.error.value?.message)
        zip.update("12345")
        assertNull(zip.error.value)

        // Changing email alone clears repetition's error, since its sameAs rule compares against
        // email.
        email.update("x@y.de")
        assertNull(repetition.error.value)
    }

    @Test
    fun liveValidationChecksEnabledFieldsOnEachChange() {
        val zip = field("12345", zipCode)
        // The test expects a field whose extra validation gives false to be left out: validateAll
        // passes and no error is set, although the value is empty.
        val extra = field("", required).also { it.setExtraValidation { false } }
        val validator = Validator(resources, liveValidation = true).apply { addFields(zip, extra) }

        // Live validation marks nothing for a start value that already passes.
        assertNull(zip.error.value)
        zip.update("1")
        assertEquals("Fünf Ziffern", zip.error.value?.message)
        zip.update("54321")
        assertNull(zip.error.value)

        assertTrue(validator.validateAll())
        assertNull(extra.error.value)
    }
}

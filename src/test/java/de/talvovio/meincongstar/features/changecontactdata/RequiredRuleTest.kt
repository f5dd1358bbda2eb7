/*
 * Checks that one RequiredRule, shared by a phone's area code and number and told of both through
 * observeFields, demands either field only once the other is filled: both empty passes, a number
 * alone marks just the area code, and both filled passes.
 */
package de.talvovio.meincongstar.features.changecontactdata

import androidx.lifecycle.MutableLiveData
import de.talvovio.validation.Validator
import de.talvovio.validation.validate
import de.talvovio.validation.withMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequiredRuleTest {

    @Test
    fun areaCodeAndNumberOfAPhoneAreRequiredOnlyTogether() {
        val required = RequiredRule()
        val areaCode = MutableLiveData("").validate(required.withMessage("Vorwahl fehlt"))
        val number = MutableLiveData("").validate(required.withMessage("Rufnummer fehlt"))
        required.observeFields(areaCode, number)
        val validator = Validator(RuntimeEnvironment.getApplication().resources).apply { addFields(areaCode, number) }

        // no phone at all is fine
        assertTrue(validator.validateAll())

        // With only the number filled, the error lands on the still-empty area code and not on the
        // number.
        number.update("123456")
        validator.validateAll()
        assertEquals("Vorwahl fehlt", areaCode.error.value?.message)
        assertNull(number.error.value)

        areaCode.update("0221")
        assertTrue(validator.validateAll())
    }
}

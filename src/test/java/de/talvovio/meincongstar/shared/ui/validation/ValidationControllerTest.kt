/*
 * Builds a form of annotated views in a bare AppCompatActivity and hands it to
 * ValidationController, passing the activity twice. Errors land in three places: a
 * TextInputLayout's error for text fields, a separate TextView found by id for the checkbox, and
 * getValidationError for the LiveData birthday. After validate(), edits re-check their fields
 * without another validate() call. The submit button is enabled only when every field passes.
 */
package de.talvovio.meincongstar.shared.ui.validation

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputLayout
import com.mobsandgeeks.saripaar.annotation.CheckedWithErrorView
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import com.mobsandgeeks.saripaar.annotation.Order
import de.talvovio.meincongstar.shared.util.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class ValidationControllerTest {

    /**
     * JUnit creates one test instance per test, so each test gets its own activity and window.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** A form like the app's screens: annotated views, a LiveData value and a submit button */
    class Form(activity: AppCompatActivity) {
        @NotEmpty(message = "Bitte Namen eingeben")
        @Order(1)
        val name = EditText(activity)

        // sequence orders the two IBAN rules: the foreign check (1) runs before the German format
        // (2). An Austrian IBAN therefore reports "Keine deutsche IBAN".
        @GermanIban(message = "IBAN ungültig", sequence = 2)
        @NotAForeignIban(message = "Keine deutsche IBAN", sequence = 1)
        @Order(2)
        val iban = EditText(activity)

        // The id links the checkbox's message to acceptError below, which starts hidden.
        @CheckedWithErrorView(errorViewId = ACCEPT_ERROR_ID, message = "Bitte zustimmen")
        @Order(3)
        val accept = AppCompatCheckBox(activity)

        @MinAge(value = 16L, message = "Zu jung")
        @Order(4)
        val birthday = MutableLiveData<Any>(DateFormatter.format(LocalDate.now().minusYears(10)))

        @EnableIfAllValid
        val submit = Button(activity)

        val acceptError = TextView(activity).apply { id = ACCEPT_ERROR_ID; visibility = View.GONE }

        init {
            activity.setContentView(LinearLayout(activity).apply {
                // The tests reach each layout as parent.parent, because TextInputLayout places its
                // field inside an inner frame.
                addView(TextInputLayout(activity).apply { addView(name) })
                addView(TextInputLayout(activity).apply { addView(iban) })
                addView(accept)
                addView(acceptError)
                addView(submit)
            })
        }
    }

    @Test
    fun validateShowsTheFirstFailedRuleOfEachFieldAndDisablesTheSubmitButton() {
        val form = Form(activity)
        form.iban.setText("AT61 1904 3002 3457 3201")
        val controller = ValidationController(form, activity, activity)

        controller.validate()

        assertTrue(controller.hasValidationErrors())
        assertEquals("Bitte Namen eingeben", (form.name.parent.parent as TextInputLayout).error)
        assertEquals("Keine deutsche IBAN", (form.iban.parent.parent as TextInputLayout).error)
        assertEquals("Bitte zustimmen", form.acceptError.text.toString())
        assertEquals(View.VISIBLE, form.acceptError.visibility)
        assertEquals("Zu jung", controller.getValidationError(form.birthday)?.message)
        assertFalse(form.submit.isEnabled)
        // Focus goes to the first failing field in @Order, which is the name.
        assertTrue(form.name.hasFocus())
    }

    @Test
    fun editsClearTheErrorsTheyResolveAndAllValidFieldsEnableTheSubmitButton() {
        val form = Form(activity)
        val controller = ValidationController(form, activity, activity)
        controller.validate()

        form.name.setText("Erika")
        assertNull((form.name.parent.parent as TextInputLayout).error)
        // An empty IBAN passes the foreign check but fails the German format, so that rule's
        // message shows.
        assertEquals("IBAN ungültig", controller.getValidationError(form.iban)?.message)

        form.iban.setText("DE12 3456 7890 1234 5678 90")
        form.accept.isChecked = true
        form.birthday.value = DateFormatter.format(LocalDate.now().minusYears(16))
        assertEquals(View.GONE, form.acceptError.visibility)

        assertFalse(controller.hasValidationErrors())
        assertTrue(form.submit.isEnabled)
    }

    companion object {
        /**
         * One constant serves as both the annotation's errorViewId and the TextView's id. It has
         * to be a compile-time constant to be used in the annotation.
         */
        private const val ACCEPT_ERROR_ID = 0x7f0a7001
    }
}

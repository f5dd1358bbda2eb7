/*
 * Renders two TextInputs in a FairThemeContainer and records every onValueChange and onValidate
 * call. The first input keeps its text in remembered state, disallows whitespace and allows at
 * most four characters. The AutofillTree is captured from the composition so the test can fill a
 * node later. Typed text is filtered and then cut without being validated, moving focus validates
 * nothing, and an autofilled value is both applied and validated.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillTree
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The autofill tree API used below is experimental in Compose UI, hence the opt-in.
 */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class TextInputTest {

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun inputIsFilteredAndCutAndAutofilledTextIsValidated() {
        val changes = mutableListOf<String>()
        val validated = mutableListOf<String>()
        lateinit var autofillTree: AutofillTree
        rule.setContent {
            autofillTree = LocalAutofillTree.current
            var text by remember { mutableStateOf("") }
            FairThemeContainer {
                Column {
                    TextInput(
                        state = AnnotatedString(text),
                        testTag = "name",
                        label = "Name",
                        disallowedCharactersRegex = Regex("\\s"),
                        maxLength = 4,
                        onValidate = { validated += it },
                        onValueChange = { text = it; changes += it },
                    )
                    TextInput(state = AnnotatedString(""), testTag = "other", label = "Anderes", onValueChange = {})
                }
            }
        }

        rule.onNodeWithTag("name").performTextInput("a b cde")
        // The input a b cde loses its spaces to abcde, and maxLength then keeps abcd; it arrives
        // as one recorded change.
        assertEquals(listOf("abcd"), changes)
        assertEquals(emptyList<String>(), validated)

        // Leaving the field is no autofill.
        rule.onNodeWithTag("other").performClick()
        rule.waitForIdle()
        assertEquals(emptyList<String>(), validated)

        // Fills the first registered autofill node on the UI thread; the change list shows that it
        // belongs to the name field.
        rule.runOnIdle { autofillTree.performAutofill(autofillTree.children.keys.first(), "erika") }
        assertEquals(listOf("abcd", "erika"), changes)
        assertEquals(listOf("erika"), validated)
    }
}

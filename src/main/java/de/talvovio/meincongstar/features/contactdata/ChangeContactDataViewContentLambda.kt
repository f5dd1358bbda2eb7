/*
 * Draws the contact-data screen body as a padded, vertically scrolling column. The column stacks
 * the customer name, the content block with its hotline button, and then the address, landline,
 * mobile and email forms. Its horizontal and bottom padding come from the SerializerRegistry
 * spacing values. The captured scroll state, UI state and event sink are read on every call. The
 * seven focus requesters are fetched inside the column on each composition, and each one goes to
 * exactly one form.
 */
package de.talvovio.meincongstar.features.contactdata

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlin.jvm.internal.Lambda
import obfuscated.ContactDataUiState
import obfuscated.FocusRequesterFactories
import obfuscated.SerializerRegistry

internal class ChangeContactDataViewContentLambda(
    private val context: Context,
    private val scrollState: ScrollState,
    private val uiState: ContactDataUiState,
    private val onEvent: (ContactDataViewEvent) -> Unit
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, int: Int) {
        // The body is skipped only when the composer allows skipping and (int and 0b1011) xor
        // 0b0010 equals 0, which means the masked bits must equal 2. For example, int = 2 or int =
        // 6 can skip, while int = 3 gives 1 and always draws.
        if (int and 0b1011 xor 0b0010 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = SerializerRegistry.spacing.horizontalPadding,
                        end = SerializerRegistry.spacing.horizontalPadding,
                        bottom = SerializerRegistry.spacing.bottomPadding
                    )
                    .verticalScroll(scrollState)
            ) {
                // All seven requesters come from one createCaching call. Destructuring is
                // positional, so the order of these names must match the order in which they are
                // returned, or a form receives another field's requester.
                val (
                    streetFocusRequester,
                    houseNumberFocusRequester,
                    zipCodeFocusRequester,
                    cityFocusRequester,
                    landLineNumberFocusRequester,
                    mobileNumberFocusRequester,
                    emailFocusRequester
                ) = FocusRequesterFactories.createCaching(FocusRequester.Companion, composer)

                CustomerName(uiState.customer, composer, 0)
                // A new HotlineButtonLambda is built here on each composition. It attaches the
                // captured context to every tapped number before passing it on to onEvent.
                ChangeContactDataContent(uiState.content, HotlineButtonLambda(context, onEvent), composer, 0)
                AddressForm(
                    uiState.address,
                    streetFocusRequester,
                    houseNumberFocusRequester,
                    zipCodeFocusRequester,
                    cityFocusRequester,
                    onEvent,
                    composer, 8
                )
                LandLinePhoneNumberForm(
                    uiState,
                    landLineNumberFocusRequester,
                    onEvent,
                    composer, 8
                )
                MobilePhoneNumberForm(
                    uiState,
                    mobileNumberFocusRequester,
                    onEvent,
                    composer, 8
                )
                EmailForm(
                    uiState,
                    emailFocusRequester,
                    onEvent,
                    composer, 8
                )
            }
        }
    }
}

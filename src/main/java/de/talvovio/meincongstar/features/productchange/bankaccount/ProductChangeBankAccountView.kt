/*
 * Draws the bank account (IBAN and SEPA) form for a product change and turns user input into view
 * model changes. The stateful ProductChangeBankAccountView gets the view model from the current
 * screen, collects its UI state and passes it to the stateless overload. That overload draws a
 * description and ChangeBankAccountView, and maps each SepaEvent to a matching ViewEvent. The
 * stateful handler then updates the IBAN input, SEPA consent, error dialog or progress state, or
 * navigates. The private helpers at the end only forward to library calls under shorter names.
 */
package de.talvovio.meincongstar.features.productchange.bankaccount

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.ChangeBankAccountView
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.SepaEvent
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.launchCatching as launchCatchingSilently
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import de.talvovio.penny.R
import obfuscated.DialogButton
import obfuscated.FairColors
import obfuscated.FairTheme
import obfuscated.ProductChangeBankAccountUiState
import obfuscated.collectAsState
import obfuscated.localizedString
import obfuscated.scheme
import obfuscated.viewModelScope
import de.talvovio.meincongstar.core.util.ActionWithProgress
import de.talvovio.validation.ValidatedStateFlow
import kotlinx.coroutines.CoroutineScope

@Composable
fun ProductChangeBankAccountHeader() {
    Toolbar(
        title = localizedString(id = R.string.profile_payment_info_title),
        titleStyle = FairTheme.typography.toolbarTitle.copy(
            color = FairColors.scheme.textPrimary
        ),
        backgroundColor = FairColors.background
    )
}

@Composable
fun ProductChangeBankAccountView() {
    // The cast uses as, so it throws if the hosting screen is not a BaseScreen.
    val screen = LocalScreen.current as BaseScreen
    val viewModel by screen.viewModels<ProductChangeBankAccountViewModel>()
    // Each new uiState emission recomposes the stateless view below.
    val uiState by viewModel.uiState.collectAsState()

    ProductChangeBankAccountView(
        uiState = uiState,
        onEvent = { event ->
            when (event) {
                ViewEvent.OnErrorOkClick -> {
                    // Setting errorDialog to null dismisses the dialog. The account owner info
                    // dialog also sends this event from its button, so this closes that dialog
                    // too.
                    viewModel.errorDialog.value = null
                }

                is ViewEvent.OnChangeIban -> {
                    // The !! throws if the event carries a null IBAN. All whitespace is removed
                    // and letters are uppercased, so "de89 3704 0044" is stored as "DE8937040044".
                    val updatedText = event.iban!!
                        .replace("\\s".toRegex(), "")
                        .uppercase()
                    viewModel.ibanInput.updateValue(updatedText)
                }

                ViewEvent.OnContinueBtnClick -> {
                    // The request starts only if validateAll reports the whole form as valid.
                    // Otherwise the click does nothing here.
                    if (viewModel.formValidator.isValid()) {
                        // The IBAN is read before the action is built, so the request uses the
                        // value present at click time. The !! assumes a valid form means a
                        // non-null IBAN.
                        val iban = viewModel.ibanInput.value
                        // Wrapping the call in createActionWithProgress ties
                        // validateBankAccountData to the view model's progressState.
                        val action = createActionWithProgress(viewModel.progressState) {
                            viewModel.validateBankAccountData(iban!!)
                        }
                        // onError is set before launch, so failures from validateBankAccountData
                        // reach onValidateBankAccountError.
                        action.onError = {
                            viewModel.onValidateBankAccountError(it)
                        }
                        // Passes false for hideProgress to launchIn.
                        action.launch(viewModel.viewModelScope, false)
                    }
                }

                ViewEvent.OnAccountOwnerInfoClick -> {
                    // The info text reuses the errorDialog slot. Its positive button sends
                    // OnErrorOkClick, which clears the slot again.
                    viewModel.errorDialog.value = DialogState.ErrorDialogState(
                        title = R.string.profile_payment_info_account_owner,
                        text = R.string.bank_account_account_holder_message,
                        positiveButton = DialogButton(
                            R.string.product_change_error_pop_up_positive_button,
                            ViewEvent.OnErrorOkClick
                        )
                    )
                }

                ViewEvent.OnSepaTermsClick -> {
                    // The full_screen_dialog destination receives the title and content through
                    // these two string keys, so the keys must match what it reads.
                    val params = Bundle()
                    params.putString(
                        "fullscreen dialog title",
                        viewModel.resources.getString(R.string.product_change_bank_account_sepa_detail_title)
                    )
                    params.putString(
                        "fullscreen dialog content",
                        viewModel.resources.getString(R.string.bankaccount_term_sepa_detail)
                    )
                    viewModel.navController.navigateToPath(
                        path = "full_screen_dialog",
                        bundle = params
                    )
                }

                is ViewEvent.OnSepaCheckChange -> {
                    viewModel.sepaConsent.update(event.checked)
                }

                is ViewEvent.OnServiceLinkClick -> {
                    val contactLink = viewModel.contactLink.value
                    // Without a contact link the service link click is ignored.
                    if (contactLink != null) {
                        // The call runs in the view model scope through launchCatching, which is
                        // imported under this alias.
                        launchCatchingSilently({
                            viewModel.clickedOnForeignIbanLink(contactLink, event.context)
                        }, viewModel.viewModelScope)
                    }
                }
            }
        }
    )
}

/**
 * Stateless overload that depends only on uiState and reports all input through onEvent.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ProductChangeBankAccountView(
    uiState: ProductChangeBankAccountUiState,
    onEvent: (ViewEvent) -> Unit
) {
    FairThemeContainer {
        // ProgressLayout is driven by uiState.state and gets the same onEvent callback as the
        // form.
        ProgressLayout(
            progressState = uiState.state,
            onEvent = onEvent
        ) {
            Column(
                modifier = Modifier
                    .background(FairColors.scheme.background)
                    .padding(
                        start = FairTheme.spacing.normal,
                        top = FairTheme.spacing.small,
                        end = FairTheme.spacing.normal
                    ),
            ) {
                val description = localizedString(R.string.product_change_bank_account_description)
                val descriptionStyle = FairTheme.typography.paragraphRegular
                Text(description, Modifier.fillMaxWidth(), style = descriptionStyle.copy(color = FairColors.textPrimary))
                ChangeBankAccountView(
                    uiState = uiState.bankAccountState,
                    onEvent = { event ->
                        onEvent(
                            when (event) {
                                SepaEvent.AccountOwnerInfoClick -> ViewEvent.OnAccountOwnerInfoClick
                                is SepaEvent.ChangeIban -> ViewEvent.OnChangeIban(event.iban)
                                SepaEvent.ContinueBtnClick -> ViewEvent.OnContinueBtnClick
                                is SepaEvent.SepaCheckChange -> ViewEvent.OnSepaCheckChange(event.checked)
                                SepaEvent.SepaTermsClick -> ViewEvent.OnSepaTermsClick
                                is SepaEvent.ServiceLinkClick -> ViewEvent.OnServiceLinkClick(event.context)
                            }
                        )
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = FairTheme.spacing.small)
                )
            }
        }
    }
}

/**
 * Forwards to ValidatedStateFlow.update.
 */
private fun <T> ValidatedStateFlow<T>.updateValue(value: T) = update(value)

/**
 * Returns the result of validateAll, which checks every field the validator holds.
 */
private fun de.talvovio.validation.Validator.isValid() = validateAll()

/**
 * Forwards to launchIn with the given scope and hideProgress flag.
 */
private fun ActionWithProgress.launch(scope: CoroutineScope, hideProgress: Boolean) = launchIn(scope, hideProgress)

/**
 * Maps the normal spacing used for padding to the theme's contentPadding.
 */
private val FairTheme.Spacing.normal get() = contentPadding

/**
 * Maps paragraphRegular to the theme's body text style.
 */
private val FairTheme.Typography.paragraphRegular get() = body

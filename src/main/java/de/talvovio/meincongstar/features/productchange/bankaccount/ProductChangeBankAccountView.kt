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
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.launchCatchingSilently
import de.talvovio.penny.R
import obfuscated.DialogButton
import obfuscated.FairColors
import obfuscated.FairTheme
import obfuscated.ProductChangeBankAccountUiState
import obfuscated.ProductChangeConfigurator
import obfuscated.ToolbarColors
import obfuscated.collectAsState
import obfuscated.localizedString
import obfuscated.viewModelScope

@Composable
fun ProductChangeBankAccountHeader() {
    Toolbar(
        toolbarText = localizedString(id = R.string.profile_payment_info_title),
        titleStyle = FairTheme.typography.toolbarTitle.copy(
            color = FairColors.scheme.textPrimary
        ),
        backgroundColor = ToolbarColors.standard.background
    )
}

@Composable
fun ProductChangeBankAccountView() {
    // The cast assumes this view is hosted by a BaseScreen and throws ClassCastException
    // otherwise.
    val screen = LocalScreen.current as BaseScreen
    val viewModel by screen.viewModels<ProductChangeBankAccountViewModel>()
    val uiState by viewModel.uiState.collectAsState()

    ProductChangeBankAccountView(
        uiState = uiState,
        onEvent = { event ->
            when (event) {
                ProductChangeBankAccountUiEvent.ErrorOkClick -> {
                    // Setting the dialog state to null closes whichever dialog is open, including
                    // the account owner info.
                    viewModel.errorDialog.value = null
                }

                is ProductChangeBankAccountUiEvent.ChangeIban -> {
                    // The value must be non-null. Whitespace is stripped and letters are
                    // uppercased before storing, so "de12 3456 78" becomes "DE12345678".
                    val updatedText = event.value!!
                        .replace("\\s".toRegex(), "")
                        .uppercase()
                    viewModel.ibanInput.updateValue(updatedText)
                }

                ProductChangeBankAccountUiEvent.ContinueBtnClick -> {
                    // An invalid form sends no request from here.
                    if (viewModel.formValidator.isValid()) {
                        // The IBAN is read once at click time, so edits made while the request
                        // runs do not change what is validated.
                        val iban = viewModel.ibanInput.value
                        val action = createActionWithProgress(viewModel.progressState) {
                            viewModel.validateBankAccountData(iban!!)
                        }
                        // Failures go to the view model's handler instead of the caller.
                        action.onError = {
                            viewModel.validateBankAccountDataOnError()
                        }
                        action.launch(viewModel.viewModelScope, false)
                    }
                }

                ProductChangeBankAccountUiEvent.AccountOwnerInfoClick -> {
                    // The account owner info reuses the error dialog state. Its button sends
                    // ErrorOkClick, which clears that state again.
                    viewModel.errorDialog.value = DialogState.ErrorDialogState(
                        title = R.string.profile_payment_info_account_owner,
                        message = R.string.bank_account_account_holder_message,
                        dialogButton = DialogButton(
                            R.string.product_change_error_pop_up_positive_button,
                            ProductChangeBankAccountUiEvent.ErrorOkClick
                        )
                    )
                }

                ProductChangeBankAccountUiEvent.SepaTermsClick -> {
                    // The strings are resolved here, so the dialog receives finished text rather
                    // than resource ids.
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
                        params = params
                    )
                }

                is ProductChangeBankAccountUiEvent.SepaCheckChange -> {
                    viewModel.sepaConsent.updateValue(false)
                }

                is ProductChangeBankAccountUiEvent.ServiceLinkClick -> {
                    val contactLink = viewModel.contactLink.value
                    // Without a contact link, the click is ignored.
                    if (contactLink != null) {
                        // Any failure while handling the link is caught and dropped, so the user
                        // sees no error.
                        launchCatchingSilently({
                            viewModel.clickedOnForeignIbanLink(contactLink, event.link)
                        }, viewModel.viewModelScope)
                    }
                }
            }
        }
    )
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ProductChangeBankAccountView(
    uiState: ProductChangeBankAccountUiState,
    onEvent: (ProductChangeBankAccountUiEvent) -> Unit
) {
    FairThemeContainer {
        ProgressLayout(
            state = uiState.state,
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
                // This brand has no product change configurator, so the content cannot be built.
                ProductChangeConfigurator.current
                throw IllegalArgumentException("ProductChangeConfigurator is not implemented for acme")
            }
        }
    }
}

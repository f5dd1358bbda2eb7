/*
 * Shows the screen for adding a bank account during top-up: a toolbar header and a body, both
 * reading the same kind of view model from the current screen and collecting its UI state. The
 * body forwards to a stateless overload, which draws the bank account form inside a progress
 * layout driven by the state's dialog state. It converts each form event into a BankAccountAction
 * for the view model's handleEvent. When the state's flag is set, it also shows an account owner
 * hint dialog.
 */
package de.talvovio.meincongstar.features.topup.addbankaccount

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import de.talvovio.penny.R
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.ChangeBankAccountView
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.SepaEvent
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer

import obfuscated.FairTheme
import obfuscated.TopUpAddBankAccountUiState

@Composable
fun TopUpAddBankAccountHeader() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<TopUpAddBankAccountViewModel>()
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // title updates only when the screen is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Toolbar(title = uiState.title)
}


@Composable
fun TopUpAddBankAccountView() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<TopUpAddBankAccountViewModel>()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Passing handleEvent as a function reference sends every action from the stateless overload
    // to the view model.
    TopUpAddBankAccountView(
        uiState = uiState,
        onEvent = viewModel::handleEvent
    )
}

@Composable
fun TopUpAddBankAccountView(
    uiState: TopUpAddBankAccountUiState,
    onEvent: (BankAccountAction) -> Unit
) {
    FairThemeContainer {
        Box {

            ProgressLayout(
                progressState = uiState.dialogState,
                onEvent = onEvent
            ) {

                ChangeBankAccountView(
                    uiState = uiState.changeBankAccountState,
                    onEvent = { event ->
                        onEvent(
                            when (event) {
                                SepaEvent.AccountOwnerInfoClick -> BankAccountAction.OnAccountOwnerInfoClick
                                is SepaEvent.ChangeIban -> BankAccountAction.OnChangeIban(event.iban)
                                SepaEvent.ContinueBtnClick -> BankAccountAction.OnContinueBtnClick
                                is SepaEvent.SepaCheckChange -> BankAccountAction.OnSepaCheckChange(event.checked)
                                SepaEvent.SepaTermsClick -> BankAccountAction.OnSepaTermsClick
                                is SepaEvent.ServiceLinkClick -> BankAccountAction.OnServiceLinkClick(
                                    event.context
                                )
                            }
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(FairTheme.spacing.contentPadding),
                )
            }
        }
    }

    // The dialog is drawn outside FairThemeContainer, after the content. It only goes away once
    // handling OnAccountOwnerInfoHintDismissed clears showAccountOwnerDialog in the state.
    if (uiState.showAccountOwnerDialog) {
        FairThemeDialog(
            text = stringResource(R.string.top_up_bank_account_account_holder_message),
            title = R.string.topup_account_owner,
            onConfirm = {
                onEvent(BankAccountAction.OnAccountOwnerInfoHintDismissed)
            }
        )
    }
}

package de.talvovio.meincongstar.features.simcard.book.overview

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.penny.R

/** What the extra SIM card's overview sends to its view model. */
sealed class BookSimCardOverviewEvent {
    data object TariffCostsClicked : BookSimCardOverviewEvent()
    data object ShareCodeClicked : BookSimCardOverviewEvent()
    data object ContactValidationDismissed : BookSimCardOverviewEvent()
    data object ContactValidationPrimaryClicked : BookSimCardOverviewEvent()
    data object ContactValidationSecondaryClicked : BookSimCardOverviewEvent()
    data object Retry : BookSimCardOverviewEvent()
    data object Back : BookSimCardOverviewEvent()
}

/** Asks for the mobile number the one-time code is texted to: [text], to the profile or cancel. */
@Composable
fun BookSimCardOverviewContactValidationDialog(
    text: String,
    onDismiss: () -> Unit,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
) {
    FairThemeDialog(
        text = text,
        title = R.string.book_multisim_contact_validation_title,
        confirmTextId = R.string.book_multisim_contact_validation_button,
        onConfirm = onPrimary,
        cancelTextId = R.string.dialog_negative,
        onCancel = onSecondary,
        onDismiss = onDismiss,
    )
}

/*
 * Shows one contract's details in a card: label and value rows, a partner card label and an
 * optional termination button. Each row is drawn by DetailRow, which draws nothing when its value
 * is null, so the card holds only what the contract has. The button reports its tap through
 * callback rather than acting itself.
 */
package de.talvovio.meincongstar.features.contract

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.PartnerCardLabel
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.features.contract.details.FairContractDetailsViewEvent
import de.talvovio.meincongstar.features.main.mars.Status as StatusName
import de.talvovio.penny.R
import obfuscated.ContractDetailsState
import obfuscated.FairTheme

/**
 * The contract details card: numbers, state, dates and notice period of the contract, each row
 * only where the contract has a value, and the button that opens the cancellation page.
 */
@Composable
fun contractDetailsCard(
    contract: ContractDetailsState,
    callback: (FairContractDetailsViewEvent) -> Unit,
) {
    // Read during composition because onClick is not composable; the captured context travels with
    // the TerminateContract event.
    val context = LocalContext.current
    BaseCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.itemSpacing)) {
            DetailRow(R.string.contract_details_card_label_customer_number, contract.customerNumber, "customer number")
            DetailRow(R.string.contract_details_card_label_contract_number, contract.contractNumber, "contract number")
            // The status row is hidden both when the contract has no status and when
            // StatusName.from finds no entry for its code.
            DetailRow(
                R.string.contract_details_card_label_status,
                contract.status?.let { status -> StatusName.from(status.code)?.let { stringResource(it.nameResId, "") } },
                "contract status",
            )
            // Shown only for partner cards, between the status and the dates.
            if (contract.isPartnerCard) PartnerCardLabel(testTag = "contract details partnercard hint")
            DetailRow(R.string.contract_details_card_label_start_date, contract.startDateService, "start date")
            DetailRow(R.string.contract_details_card_label_end_date_requested, contract.endDateRequested, "end date requested")
            DetailRow(R.string.contract_details_card_label_earliest_end_date, contract.earliestEndDate, "earliest end date")
            DetailRow(R.string.contract_details_card_label_termination_period, contract.terminationPeriodString, "termination period")
            DetailRow(R.string.contract_details_card_label_last_termination_date, contract.lastTerminationPeriodDate, "last termination date")
            if (contract.showTerminateContract) {
                SecondaryButton(
                    modifier = Modifier.fillMaxWidth(),
                    testTag = "terminate contract",
                    text = stringResource(R.string.contract_details_card_label_terminate_contract),
                    onClick = { callback(FairContractDetailsViewEvent.TerminateContract(context)) },
                )
            }
        }
    }
}

/**
 * Emits nothing at all for a null value, so an absent row adds neither text nor spacing to the
 * column. The test tag sits on the value only, so tests find a row's value by tags such as "start
 * date".
 */
@Composable
private fun DetailRow(@StringRes label: Int, value: String?, testTag: String) {
    value ?: return
    Column {
        Text(text = stringResource(label), style = FairTheme.typography.bodySmall.copy(color = FairTheme.colors.textSecondary))
        Text(text = value, modifier = Modifier.testTag(testTag), style = FairTheme.typography.bodyBold.copy(color = FairTheme.colors.textPrimary))
    }
}

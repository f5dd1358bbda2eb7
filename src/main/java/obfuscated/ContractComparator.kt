package obfuscated

import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto
import de.talvovio.meincongstar.features.contractselection.ContractSelectionViewModel

/**
 * Orders the contracts of the contract choice: the one a deep link suggests comes first, the
 * others follow in the order of their states (active ones first).
 */
class ContractComparator(private val viewModel: ContractSelectionViewModel) : Comparator<ContractSummaryDto> {

    override fun compare(a: ContractSummaryDto, b: ContractSummaryDto): Int {
        val suggested = viewModel.deepLinkSuggestedContractId
        val aSuggested = a.id == suggested
        val bSuggested = b.id == suggested
        return when {
            aSuggested && !bSuggested -> -1
            bSuggested && !aSuggested -> 1
            else -> a.compareTo(b)
        }
    }
}

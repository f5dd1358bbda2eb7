package obfuscated

import androidx.lifecycle.LifecycleOwner
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto

/** Minified names some files still use, for the classes they stand for. */
typealias d40 = ScreenLifecycleOwner
typealias cc0 = LifecycleOwner
typealias yW0 = javax.inject.Inject

/** A contract of the customer's contract list, as the win-back deep link reads it. */
typealias ContractSummary = ContractSummaryDto

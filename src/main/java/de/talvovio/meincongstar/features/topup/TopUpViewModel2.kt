package de.talvovio.meincongstar.features.topup

import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.util.DerivedStateFlow

import obfuscated.BaseViewModel
import obfuscated.Inject2
import obfuscated.StateFlows

class TopUpViewModel2 @Inject2 constructor(
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    val uiState = StateFlows.mutableStateFlow(Screen.Idle)

    val selectedContract: DerivedStateFlow

    init {
        // The repository is only a constructor parameter, not a property, so it can be read only
        // here during construction.
        selectedContract = selectedContractRepository.getSelectedContractFlow()
    }

    /**
     * Idle, Home and StartScreen are the possible Screen states. uiState starts at Idle, not
     * Initial.
     */
    sealed class Screen {

        object Initial : Screen()

        object Idle : Screen()

        object Home : Screen()

        data class StartScreen(
            val path : String = "topup"
        ) : Screen()
    }

}

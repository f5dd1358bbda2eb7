package de.talvovio.meincongstar.features.topup

import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.Contract

import obfuscated.BaseViewModel
import javax.inject.Inject

class TopUpDeeplinkViewModel @Inject constructor(
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    val uiState = MutableStateFlow<Screen>(Screen.Initial)

    val contract: DerivedStateFlow<Contract?>

    init {
        // The repository is only a constructor parameter, not a property, so it can be read only
        // here during construction.
        contract = selectedContractRepository.getSelectedContractFlow()
    }

    /** Back to the start after a state was handled. */
    fun restart() {
        uiState.value = Screen.Initial
    }

    /**
     * Initial, Idle, Home and StartScreen are the possible Screen states; uiState starts at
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

package obfuscated

import javax.inject.Singleton
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The in-memory copy of the selected contract with the time it was fetched; null until one is
 * fetched.
 */
@Singleton
class ContractCache @Inject constructor() : Wipeable, CompletionCallback {

    val stateFlow = MutableStateFlow<TimedValue<Contract>?>(null)

    val state: StateFlow<TimedValue<Contract>?> get() = stateFlow

    /** The cached contract belongs to the selection that is wiped. */
    override fun wipe() {
        stateFlow.value = null
    }

    /** After a logout the contract of the former user is gone too. */
    override fun onComplete() = wipe()
}

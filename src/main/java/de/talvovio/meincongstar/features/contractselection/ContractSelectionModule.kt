package de.talvovio.meincongstar.features.contractselection

import de.talvovio.injection.Provides
import obfuscated.LifecycleListener

/**
 * What the contract choice adds to the application scope: the observer that keeps the selected
 * contract administrable, told of the application's start with the other lifecycle listeners.
 */
class ContractSelectionModule {

    @Provides
    fun provideLifecycleListeners(observer: NonAdministrableContractObserver): Set<LifecycleListener> = setOf(observer)
}

package de.talvovio.meincongstar.features.contactdata

import kotlin.jvm.internal.Lambda

/**
 * Shared stateless factory. Every call returns null, so all calls give the same result.
 */
class ChangeContractDataHeaderViewModelLambda :
    Lambda<Any?>(0), Function0<Any?> {
    // No creation extras are supplied.
    override fun invoke(): Any? {
        return null
    }

    companion object {
        val instance = ChangeContractDataHeaderViewModelLambda()
    }
}

/*
 * Returns null on every call and holds no state. The companion keeps one instance that all callers
 * can share.
 */
package de.talvovio.meincongstar.features.contactdata

import android.os.Bundle

import kotlin.jvm.internal.Lambda

class ChangeContactDataViewViewModelLambda :
    Lambda<Bundle?>(0), Function0<Bundle?> {
    // No creation extras are supplied.
    override fun invoke(): Bundle? {
        return null
    }

    companion object {
        val instance = ChangeContactDataViewViewModelLambda()
    }
}

package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.semantics.a
import kotlin.jvm.internal.Lambda
import obfuscated.SemanticsScope

/**
 * Stateless semantics block that captures nothing, so the single shared instance serves every
 * call.
 */
internal class AddressFormSemanticsLambda :
    Lambda<Unit>(1), Function1<SemanticsScope, Unit> {
    override fun invoke(semantics: SemanticsScope) {
        a.l(semantics)
    }

    companion object {
        val instance = AddressFormSemanticsLambda()
    }
}

package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.semantics.a
import kotlin.jvm.internal.Lambda
import obfuscated.SemanticsScope

internal class CitySemanticsLambda :
    Lambda<Unit>(1), Function1<SemanticsScope, Unit> {
    override fun invoke(semantics: SemanticsScope) {
        // Passes 3f, between the zip-code block's 2f and the 4f block.
        a.m(semantics, 3f)
    }

    companion object {
        val instance = CitySemanticsLambda()
    }
}

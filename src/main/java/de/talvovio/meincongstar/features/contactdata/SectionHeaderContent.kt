package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Restarts SectionHeader when its scope is recomposed.
class SectionHeaderContent(
    private val text: String,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, value: Int) {
        // The lowest bit set on the captured flags forces the header to recompose, not skip.
        ChangeContactDataViewKt.SectionHeader(
            changed1 = updateChangedFlags(changed or 1),
            composer = composer,
            text = text
        )
    }
}

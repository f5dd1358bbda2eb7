package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composable

// Restarts SectionHeader when its scope is recomposed.
class SectionHeaderContent(
    private val text: String,
) {
    @Composable
    operator fun invoke() {
        SectionHeader(text = text)
    }
}

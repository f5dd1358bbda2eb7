/*
 * Draws a full-width button whose label and action depend on the code. With a null code it shows
 * "Code erstellen" and asks for a new code; otherwise it shows the code and asks to copy it.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
internal fun RecommendationCodeButton(
    code: String?,
    onEvent: (RecommendationDetailAction) -> Unit,
) {
    Button(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("recommendation code button"),
        onClick = {
            if (code == null) {
                onEvent(
                    RecommendationDetailAction.CreateRecommendationCode
                )
            } else {
                onEvent(
                    RecommendationDetailAction.CopyCodeToClipboard
                )
            }
        },
    ) {
        // The label is the code itself whenever one exists.
        Text(text = code ?: "Code erstellen")
    }
}

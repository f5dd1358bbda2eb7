package obfuscated

import androidx.compose.ui.text.TextStyle

/**
 * How the data card draws a pass: the value's and the description's text styles, whether it offers
 * booking a data pass, an error in place of the values, and the pass's state (active, slowed
 * down, little volume left, unlimited).
 */
data class DataConsumptionPassConfig(
    val valueTextStyle: TextStyle,
    val descriptionTextStyle: TextStyle,
    val showBookButton: Boolean,
    val error: ConsumptionCardError?,
    val isActive: Boolean,
    val isSpeedStepDown: Boolean,
    val lowDataWarning: Boolean,
    val isUnlimited: Boolean,
)

/** An error a consumption card shows in place of its values. */
data class ConsumptionCardError(val title: String?, val body: String?)

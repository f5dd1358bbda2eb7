package de.talvovio.meincongstar.core.ui

import androidx.compose.material.Colors
import androidx.compose.material.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import obfuscated.FairTheme

// The text styles and colours the recommendation screens name beside the material ones.

/** Body text in bold, e.g. a card's headline. */
val Typography.bodyLargeBold: TextStyle get() = body1.copy(fontWeight = FontWeight.Bold)

/** Small body text, e.g. a legal note. */
val Typography.bodySmall: TextStyle get() = FairTheme.typography.bodySmall

/** The label of a card. */
val Typography.cardLabel: TextStyle get() = FairTheme.typography.titleSmall

/** The background of a headline that stands out. */
val Colors.tertiary: Color get() = FairTheme.colors.backgroundEmphasis

/** Text on [tertiary]. */
val Colors.onTertiary: Color get() = FairTheme.colors.primary

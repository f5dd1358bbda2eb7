/*
 * Holds integer heights keyed by string and derives the largest one, which is null while the map
 * is empty.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf

class RowHeightState{

    val rowHeights = mutableStateOf<Map<String, Int>>(emptyMap())
    val maxHeight = derivedStateOf { rowHeights.value.values.maxOrNull() }
}

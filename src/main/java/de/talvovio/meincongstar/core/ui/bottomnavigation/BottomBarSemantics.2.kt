package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.traversalIndex

/**
 * Semantics for bottom bar.
 */
private val bottomBarSemantics: SemanticsPropertyReceiver.() -> Unit = {
    heading()
    traversalIndex = 2f
}

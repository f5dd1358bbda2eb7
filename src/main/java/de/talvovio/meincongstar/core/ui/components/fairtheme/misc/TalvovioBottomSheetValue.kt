package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

/**
 * The positions a bottom sheet settles at.
 */
enum class TalvovioBottomSheetValue {
    Hidden,
    Expanded,
}

package de.talvovio.meincongstar.core.ui.components.fairtheme.button

/** The look of a [PrimaryButton]: filled, tonal (soft fill) or outlined. */
enum class PrimaryButtonStyle {
    FILLED,
    TONAL,
    OUTLINE,
}

/** The colour family of an outlined [PrimaryButton]. */
enum class PrimaryButtonColorVariant {
    PRIMARY,
    SECONDARY,
}

/** The height, paddings and type size of a [PrimaryButton]. */
enum class PrimaryButtonSize {
    MEDIUM,
    LARGE,
}

/** Where a button's icon sits: before the text, right after it, or at the far end. */
enum class ButtonIconAlignment {
    BEFORE_TEXT,
    AFTER_TEXT,
    END,
}

/** The colours of a [SecondaryButton]: on primary, or on a soft primary surface. */
enum class SecondaryButtonStyle {
    PRIMARY,
    SOFT_PRIMARY,
}

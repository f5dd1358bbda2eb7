package obfuscated

/** The name some views give [FairTheme] when they read its spacing. */
typealias SpacingValues = FairTheme

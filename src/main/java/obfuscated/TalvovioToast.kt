package obfuscated

/** The app's toasts, under the name some screens import them. */
typealias TalvovioToast = de.talvovio.meincongstar.shared.util.TalvovioToast

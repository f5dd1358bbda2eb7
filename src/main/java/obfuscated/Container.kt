package obfuscated

/** The name some files give the app's [de.talvovio.injection.Injector]. */
typealias Container = de.talvovio.injection.Injector

package obfuscated

/**
 * Marks a class that holds app data (repositories and the like); documentation only.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Repository

/*
 * Documented marker annotation kept in class files but not visible through reflection.
 */
package obfuscated

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target()
annotation class ClassRetainedMarker

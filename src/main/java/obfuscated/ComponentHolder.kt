/*
 * Declares an internal injectable class with an empty constructor that carries scope and binding
 * annotations.
 */
package obfuscated

@ScopeMarker
@BindingMarker
internal class ComponentHolder @Inject constructor(
)

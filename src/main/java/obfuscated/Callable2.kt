package obfuscated

import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KParameter
import kotlin.reflect.KVisibility
import kotlin.reflect.full.IllegalCallableAccessException

/**
 * Reflective view of a function-like member. R is covariant, so a Callable2<String> can be used
 * where a Callable2<Any?> is expected.
 */
interface Callable2<out R> : ReflectElement {
    /**
     * The name of this callable.
     */
    val name: String

    /**
     * The list of parameters of this callable.
     */
    val parameters: List<KParameter>

    /**
     * The return type of this callable.
     */
    val returnType: TypeDescriptor

    /**
     * The type parameters of this callable.
     */
    val typeParameters: List<TypeParameterDescriptor>

    /**
     * The visibility modifier of this callable.
     */
    val visibility: KVisibility?

    /**
     * `true` if this callable has the `abstract` modifier, `false` otherwise.
     */
    val isAbstract: Boolean

    /**
     * `true` if this callable has the `final` modifier, `false` otherwise.
     */
    val isFinal: Boolean

    /**
     * `true` if this callable has the `open` modifier, `false` otherwise.
     */
    val isOpen: Boolean

    /**
     * `true` if this callable has the `suspend` modifier, `false` otherwise.
     */
    val isSuspend: Boolean

    /**
     * Calls this callable with the specified list of [args] as values for all parameters.
     */
    fun call(vararg args: Any?): R

    /**
     * Calls this callable with arguments given as a map from parameters to their values.
     */
    @Throws(
        CloneNotSupportedException::class,
        InstantiationException::class,
        InvocationTargetException::class,
        IllegalCallableAccessException::class
    )
    fun callBy(args: Map<KParameter, Any?>): R
}

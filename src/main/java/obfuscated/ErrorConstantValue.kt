/*
 * Constant value that holds Unit in place of real data, so reading its value throws. The nested
 * ErrorConstant keeps a message, prints it, and maps to an error type that carries that message.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind

abstract class ErrorConstantValue : ConstantValue<Unit>(Unit) {
    final override fun getValue(): Unit = throw UnsupportedOperationException()

    class ErrorConstant(val message: String) : ErrorConstantValue() {
        override fun toString() = message

        override fun mapTo(module: ModuleDescriptor): KotlinType {
            return ErrorTypeFactory.createErrorType(ErrorTypeKind.ERROR_CONSTANT_VALUE, message)
        }
    }

    companion object
}

/*
 * A suspending sink that receives each EmittedValue passed to emit.
 */
package obfuscated

interface Emitter {

    suspend fun emit(value: EmittedValue)

}

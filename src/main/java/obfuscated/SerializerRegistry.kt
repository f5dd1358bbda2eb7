/*
 * Singleton that holds one shared long, int and string serializer.
 */
package obfuscated

object SerializerRegistry {
    val longSerializer = LongSerializer()

    val intSerializer = IntSerializer()

    val stringSerializer = StringSerializer()
}

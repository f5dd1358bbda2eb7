/*
 * Named argument carrying an array, turned on demand into a list of wrapped elements.
 */
package obfuscated

public class ConvertedArrayList(
    name: ArgumentName,
    val values: Array<Any?>
) : NamedValueArgument(name), ArrayValue {

    public override fun toList(): ArrayList<Any?> {
        val result = ArrayList<Any?>(values.size)

        for (element in values) {
            // A null element throws through the non-null assertion.
            result.add(NamedValueArgument.create(element!!, null))
        }

        return result
    }
}

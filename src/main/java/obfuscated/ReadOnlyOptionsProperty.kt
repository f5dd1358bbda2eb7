/*
 * beforeChange throws IllegalStateException whenever options.a_4 is true; otherwise it does
 * nothing.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptionsImpl

class ReadOnlyOptionsProperty(
    value: Any?,
    private val options: DescriptorRendererOptionsImpl
) : CheckedProperty<Any?>(value) {
    override fun beforeChange(property: PropertyInfo) {
        if (options.a_4) {
            error("Cannot modify readonly DescriptorRendererOptions")
        }
    }
}

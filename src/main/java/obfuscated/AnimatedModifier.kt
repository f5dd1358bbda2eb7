/*
 * Animation holder for alpha, tint and scale that hands itself to the layout as its parent data.
 */
package obfuscated

class AnimatedModifier : androidx.compose.ui.Modifier.Node(), ParentDataNode {

    var alpha : AnimatedValue<Float, *>? = null
    var tint : AnimatedValue<ColorValue, *>? = null
    var scale : AnimatedValue<Float, *>? = null

    override fun modifyParentData(density: Density, value: Any?): Any? {
        return this
    }
}

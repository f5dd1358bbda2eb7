/*
 * NestedScrollView subclass that offers only the constructor taking a Context and an AttributeSet.
 */
package obfuscated

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class ScrollableContainer : NestedScrollView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}

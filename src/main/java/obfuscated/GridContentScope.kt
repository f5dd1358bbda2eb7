/*
 * Declares how content is added to a grid: one item at a time, or count items built through an
 * indexed item content.
 */
package obfuscated

import androidx.compose.runtime.internal.ComposableLambdaImpl
import de.talvovio.meincongstar.features.simcard.overviewlist.`SimCardListViewKt$SimCardGrid$2$invoke$$inlined$itemsIndexed$default$3`

interface GridContentScope {
    fun item(key: Any? = null, contentType: ((Any?) -> Any?)? = null, item: Any? = null, content: ComposableLambdaImpl)
    fun itemIndexed(
        count: Int,
        itemContent: `SimCardListViewKt$SimCardGrid$2$invoke$$inlined$itemsIndexed$default$3`,
        content: ComposableLambdaImpl
    )
}

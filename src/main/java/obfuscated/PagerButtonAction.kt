/*
 * When the delay runs out, removes itself from the pager's list of pending actions, then applies
 * the action's button behaviors and reporting metadata where present. Finally it hands the action
 * to the pager together with the current pager state.
 */
package obfuscated

import com.urbanairship.android.layout.model.BaseModel
import com.urbanairship.android.layout.model.PagerModel

internal class PagerButtonAction(
    private val pagerModel: PagerModel,
    private val action: com.urbanairship.android.layout.property.a,
    position: Long
) : DelayedAction(position) {

    override fun run() {
        val pager = pagerModel
        pager.s?.f(null)
        pager.x.remove(this)

        val action = action
        val buttonClickBehaviors = action.d
        if (buttonClickBehaviors != null) {
            pager.m(buttonClickBehaviors)
        }

        val reportingMetadata = action.c
        if (reportingMetadata != null) {
            BaseModel.k(pager, reportingMetadata)
        }

        // The cast throws if the current layout state is not a pager state.
        pager.p(action, pager.r.b.b.value as LayoutState.Pager)
    }
}

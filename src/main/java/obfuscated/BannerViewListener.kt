/*
 * Forwards four banner view callbacks to the delegate: each first reports to delegate.i when it is
 * non-null, and every path then ends with delegate.c.b(delegate.f).
 */
package obfuscated

import com.urbanairship.actions.e
import com.urbanairship.iam.adapter.banner.BannerDisplayDelegate
import com.urbanairship.iam.info.InAppMessageButtonInfo
import com.urbanairship.iam.view.b

class BannerViewListener(
    val delegate: BannerDisplayDelegate
) : b.b_2 {

    override fun a(view: b) {
        delegate.i?.d()
        delegate.c.b(delegate.f)
    }

    override fun b(view: b, buttonInfo: InAppMessageButtonInfo) {
        buttonInfo.c?.let {
            e.a(delegate.d_3, it.k())
        }
        delegate.i?.a(buttonInfo)
        delegate.c.b(delegate.f)
    }

    override fun c(view: b) {
        delegate.i?.c()
        delegate.c.b(delegate.f)
    }

    override fun d(view: b) {
        // e.a and i.b() run only when l exists and its a is non-empty; the final call runs
        // regardless.
        delegate.a.a.l?.takeIf { !it.a.isEmpty() }?.k()?.let {
            e.a(delegate.d_3, it)
            delegate.i?.b()
        }

        delegate.c.b(delegate.f)
    }
}

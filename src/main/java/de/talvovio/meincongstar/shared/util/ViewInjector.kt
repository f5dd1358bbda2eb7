package de.talvovio.meincongstar.shared.util

import android.view.View
import de.talvovio.injection.Injector

/**
 * Fills the @Inject fields of an older screen's custom view from the scope of the activity that
 * shows it (the application scope for a view outside an activity).
 */
object ViewInjector {
    @JvmStatic
    fun inject(view: View) {
        Injector[ViewUtils.getActivity(view)?.javaClass].inject(view)
    }
}

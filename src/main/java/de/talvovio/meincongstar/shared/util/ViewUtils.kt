package de.talvovio.meincongstar.shared.util

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

object ViewUtils {

    /**
     * The activity whose window shows [view], found through the wrappers of its context; null
     * when the view belongs to no activity.
     */
    @JvmStatic
    fun getActivity(view: View): Activity? =
        generateSequence(view.context) { context -> (context as? ContextWrapper)?.baseContext }
            .firstOrNull { it is Activity } as Activity?
}

package de.talvovio.meincongstar.shared.inflater

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import de.talvovio.injection.Injector
import javax.inject.Inject

/**
 * The layout inflater factory of the older app's activities. It lets AppCompat create the views
 * (so the compat widgets and tints apply) and creates the app's own views itself, handing each of
 * them its injected fields from the activity's scope.
 */
class LayoutInflaterFactory @Inject constructor() : LayoutInflater.Factory2 {

    private var delegate: AppCompatDelegate? = null

    /** Lets [delegate] create the framework and AppCompat views. */
    fun attach(delegate: AppCompatDelegate) {
        this.delegate = delegate
    }

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val view = delegate?.createView(parent, name, context, attrs)
            ?: if (name.startsWith(OWN_VIEWS)) createOwnView(name, context, attrs) else null
        if (view != null && view.javaClass.name.startsWith(OWN_VIEWS)) {
            Injector[activityOf(context)?.javaClass].inject(view)
        }
        return view
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
        onCreateView(null, name, context, attrs)

    private fun createOwnView(name: String, context: Context, attrs: AttributeSet): View =
        Class.forName(name, false, context.classLoader)
            .asSubclass(View::class.java)
            .getConstructor(Context::class.java, AttributeSet::class.java)
            .newInstance(context, attrs)

    private fun activityOf(context: Context): Activity? =
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } as Activity?

    companion object {
        private const val OWN_VIEWS = "de.talvovio."
    }
}

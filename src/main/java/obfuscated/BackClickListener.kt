package obfuscated

import android.view.View
import de.talvovio.meincongstar.core.ui.BaseScreen

/**
 * A click that goes back from [screen], the same way as the system's back button does there.
 */
class BackClickListener(private val screen: BaseScreen) : View.OnClickListener {

    override fun onClick(view: View) {
        screen.handleBack()
    }
}

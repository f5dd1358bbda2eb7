package obfuscated

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import de.talvovio.meincongstar.core.ui.BaseScreen

/** Lets the resumed screen fill the options menu; the menu is shown when the screen put items in. */
class ToolbarMenuFilter(private val screen: BaseScreen) : (Menu) -> Boolean {
    override fun invoke(menu: Menu): Boolean {
        screen.onCreateOptionsMenu(menu)
        return menu.hasVisibleItems()
    }
}

/** Hands a click on a toolbar menu item to the resumed screen. */
class ToolbarMenuItemClickListener(private val screen: BaseScreen) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = screen.onOptionsItemSelected(item)
}

/*
 * Callback that refuses to start action modes; every other callback returns without effect.
 */
package obfuscated

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * An [ActionMode.Callback] that does nothing.
 */
class NoOpActionModeCallback : ActionMode.Callback {
    override fun onDestroyActionMode(mode: ActionMode?) = Unit

    /**
     * Returning false here aborts creation of the action mode, so no contextual menu is shown.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
}

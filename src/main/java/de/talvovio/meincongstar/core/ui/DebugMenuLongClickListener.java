/*
 * Long-click listener that only checks that MainActivity's debugMenuHandler has been set and then
 * consumes the long click.
 */
package de.talvovio.meincongstar.core.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DebugMenuLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public DebugMenuLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View e) {

        int i = MainActivity.DEFAULT_INDEX;
        MainActivity activity = this.activity;
        // A null handler throws Kotlin's UninitializedPropertyAccessException naming
        // debugMenuHandler, so the throw on the next line is never reached.
        if (activity.debugMenuHandler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("debugMenuHandler");
            throw null;
        }
        // Returning true marks the long click as consumed.
        return true;
    }
}

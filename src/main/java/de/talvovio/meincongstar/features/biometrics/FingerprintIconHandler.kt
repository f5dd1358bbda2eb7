/*
 * Keeps a password field's fingerprint icon in sync with a boolean LiveData. On true, the icon is
 * drawn at the field's end and a touch listener carrying the click action is set. On false, both
 * are removed. Each emission replaces the previous state, and observation follows the given
 * lifecycle.
 */
package de.talvovio.meincongstar.features.biometrics

import android.graphics.Rect

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

import de.talvovio.meincongstar.core.ui.customviews.PasswordEditText
import de.talvovio.penny.R

import obfuscated.IconTouchListener

object FingerprintIconHandler {
    fun initEditTextIcon(
        lifecycleOwner: LifecycleOwner,
        text: PasswordEditText,
        onClickedAction: () -> Unit,
        data: LiveData<Boolean>,
    ) {
        data.observe(lifecycleOwner) {
            if (it) {
                val icon = ContextCompat.getDrawable(text.context, R.drawable.ic_fingerprint)

                icon?.run {
                    // The intrinsic-bounds variant sizes the drawable itself, whereas the removal
                    // branch needs no bounds.
                    text.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        this,
                        null
                    )

                    val iconSpace = intrinsicWidth
                    text.compoundDrawablePadding = iconSpace // we need to add the space between the icon and the text
                    val bounds = Rect()
                    // A fresh empty Rect and the icon width are handed over together with the
                    // action.
                    text.setOnTouchListener(IconTouchListener(bounds, iconSpace, onClickedAction))
                }
            } else {
                text.setCompoundDrawables(null, null, null, null)
                text.setOnTouchListener(null)
            }
        }
    }
}

package de.talvovio.meincongstar.features.biometrics

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import de.talvovio.penny.R
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import timber.log.Timber

/**
 * Shows the fingerprint icon at the end of a password field while biometric login is possible;
 * a tap on the icon starts it.
 */
object BiometricsBindings {

    /**
     * The icon follows [display]; tapping it calls [onIconClicked]. Unsubscribing stops following
     * [display].
     */
    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun wrapAndBindDrawableToEditText(editText: EditText, onIconClicked: Action0, display: Observable<Boolean>): Subscription {
        editText.setOnTouchListener { _, event ->
            val icon = editText.compoundDrawablesRelative[2]
            val onIcon = icon != null && event.x >= editText.width - editText.paddingEnd - icon.bounds.width()
            if (onIcon && event.action == MotionEvent.ACTION_UP) onIconClicked.call()
            onIcon
        }
        return display
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show ->
                val icon = if (show) ContextCompat.getDrawable(editText.context, R.drawable.fair_fingerprint) else null
                editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
            }, { Timber.w(it, "could not show the fingerprint icon") })
    }

    /** [wrapAndBindDrawableToEditText] under the name the older re-authentication screen uses. */
    @JvmStatic
    fun bind(editText: EditText, onIconClicked: Action0, display: Observable<Boolean>): Subscription =
        wrapAndBindDrawableToEditText(editText, onIconClicked, display)
}

package de.talvovio.meincongstar.shared.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.widget.ListAdapter
import android.widget.ListView
import androidx.annotation.StringRes
import de.talvovio.penny.R

/**
 * Puts together an [AppDialog]. Texts are given as strings or as string resources; a button
 * with a null listener only closes the dialog.
 */
class AppDialogBuilder(private val context: Context) {

    /**
     * Called with the dialog when one of its buttons is tapped.
     */
    fun interface DialogButtonListener {
        fun onClicked(dialogInterface: DialogInterface)
    }

    /**
     * Called with the dialog when one of its buttons is tapped.
     */
    fun interface ButtonListener : DialogButtonListener

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var icon: Drawable? = null
    private var cancelable = true
    private var dismissOnTouchOutside = true
    private val buttons = mutableMapOf<Int, Pair<CharSequence, DialogButtonListener?>>()
    private var items: ListAdapter? = null
    private var itemClickListener: ((DialogInterface, Int) -> Unit)? = null
    private var onCancelListener: DialogInterface.OnCancelListener? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    fun setTitle(title: CharSequence?) = apply { this.title = title }

    fun setTitle(@StringRes title: Int) = setTitle(context.getString(title))

    fun setMessage(message: CharSequence?) = apply { this.message = message }

    fun setMessage(@StringRes message: Int) = setMessage(context.getString(message))

    fun setMessageRes(@StringRes message: Int) = setMessage(message)

    /** The text below the title; the same as [setMessage]. */
    fun setDescription(@StringRes description: Int) = setMessage(description)

    fun setIcon(icon: Drawable?) = apply { this.icon = icon }

    /** Whether the back key closes the dialog (and, unless switched off, a tap outside it). */
    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setDismissOnTouchOutside(dismissOnTouchOutside: Boolean) =
        apply { this.dismissOnTouchOutside = dismissOnTouchOutside }

    fun setPositiveButton(text: CharSequence, listener: DialogButtonListener?) =
        button(DialogInterface.BUTTON_POSITIVE, text, listener)

    fun setPositiveButton(@StringRes text: Int, listener: DialogButtonListener?) =
        setPositiveButton(context.getString(text), listener)

    fun setPositiveButtonText(text: CharSequence, listener: DialogButtonListener?) =
        setPositiveButton(text, listener)

    fun setNegativeButton(text: CharSequence, listener: DialogButtonListener?) =
        button(DialogInterface.BUTTON_NEGATIVE, text, listener)

    fun setNegativeButton(@StringRes text: Int, listener: DialogButtonListener?) =
        setNegativeButton(context.getString(text), listener)

    fun setNeutralButton(text: CharSequence, listener: DialogButtonListener?) =
        button(DialogInterface.BUTTON_NEUTRAL, text, listener)

    fun setNeutralButton(@StringRes text: Int, listener: DialogButtonListener?) =
        setNeutralButton(context.getString(text), listener)

    /** A list of entries below the message; tapping one calls [listener] with its position. */
    fun setItems(adapter: ListAdapter, listener: (DialogInterface, Int) -> Unit) = apply {
        this.items = adapter
        this.itemClickListener = listener
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) =
        apply { this.onCancelListener = listener }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) =
        apply { this.onDismissListener = listener }

    private fun button(which: Int, text: CharSequence, listener: DialogButtonListener?) =
        apply { buttons[which] = text to listener }

    fun create(): AppDialog = build()

    fun build(): AppDialog {
        val dialog = AppDialog(context)
        dialog.setTitle(title)
        message?.let { dialog.setMessage(it) }
        icon?.let { dialog.setIcon(it) }
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable && dismissOnTouchOutside)
        buttons.forEach { (which, button) ->
            val (text, listener) = button
            dialog.setButton(which, text) { dialogInterface, _ -> listener?.onClicked(dialogInterface) }
        }
        items?.let { adapter ->
            dialog.setView(ListView(context).apply {
                this.adapter = adapter
                setOnItemClickListener { _, _, position, _ ->
                    itemClickListener?.invoke(dialog, position)
                    dialog.dismiss()
                }
            })
        }
        onCancelListener?.let { dialog.setOnCancelListener(it) }
        onDismissListener?.let { dialog.setOnDismissListener(it) }
        return dialog
    }

    companion object {
        /**
         * Asks before a web page opens outside the app: [onConfirm] runs when the user goes on,
         * [onCancel] when he stays.
         */
        @JvmStatic
        fun forConfirmation(context: Context, onConfirm: DialogButtonListener, onCancel: DialogButtonListener): AppDialogBuilder =
            AppDialogBuilder(context)
                .setTitle(R.string.leave_app_dialog_title)
                .setMessage(R.string.leave_app_dialog_message)
                .setPositiveButton(R.string.dialog_positive, onConfirm)
                .setNegativeButton(R.string.dialog_negative, onCancel)
    }
}

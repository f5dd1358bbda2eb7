// Stand-in for the SpinnerDatePicker library (com.tsongkha.spinnerdatepicker), which no registry
// serves: the builder the older customer-data form calls and the dialog it builds, a date chosen
// with three number spinners (day, month, year) and handed to the callback with a zero-based month.
package com.tsongkha.spinnerdatepicker

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import java.util.Calendar

/** The three spinners; [month] is zero-based, as the callback receives it. */
class DatePicker(context: Context) : LinearLayout(context) {

    private val daySpinner = NumberPicker(context)
    private val monthSpinner = NumberPicker(context)
    private val yearSpinner = NumberPicker(context)
    private var maxDate: Calendar? = null

    val year: Int get() = yearSpinner.value
    val month: Int get() = monthSpinner.value - 1
    val dayOfMonth: Int get() = daySpinner.value

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        monthSpinner.minValue = 1
        monthSpinner.maxValue = 12
        yearSpinner.minValue = 1900
        yearSpinner.maxValue = 2100
        daySpinner.minValue = 1
        listOf(daySpinner, monthSpinner, yearSpinner).forEach { spinner ->
            spinner.wrapSelectorWheel = false
            spinner.setOnValueChangedListener { _, _, _ -> clamp() }
            addView(spinner)
        }
    }

    fun init(year: Int, month: Int, dayOfMonth: Int, maxDate: Calendar?) {
        this.maxDate = maxDate
        maxDate?.let { yearSpinner.maxValue = it.get(Calendar.YEAR) }
        yearSpinner.value = year
        monthSpinner.value = month + 1
        clamp()
        daySpinner.value = dayOfMonth
        clamp()
    }

    /** Keeps the day within its month and the date at or before the latest date. */
    private fun clamp() {
        val calendar = Calendar.getInstance().apply { clear(); set(yearSpinner.value, monthSpinner.value - 1, 1) }
        daySpinner.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val max = maxDate ?: return
        calendar.set(Calendar.DAY_OF_MONTH, daySpinner.value)
        if (calendar.after(max)) {
            monthSpinner.value = max.get(Calendar.MONTH) + 1
            daySpinner.maxValue = max.getActualMaximum(Calendar.DAY_OF_MONTH)
            daySpinner.value = minOf(daySpinner.value, max.get(Calendar.DAY_OF_MONTH))
        }
    }
}

class DatePickerDialog internal constructor(
    context: Context,
    themeResId: Int,
    spinnerTheme: Int,
    private val callback: OnDateSetListener?,
    year: Int,
    month: Int,
    dayOfMonth: Int,
    maxDate: Calendar?,
    showTitle: Boolean
) : AlertDialog(context, themeResId) {

    fun interface OnDateSetListener {
        fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private val picker = DatePicker(if (spinnerTheme != 0) ContextThemeWrapper(context, spinnerTheme) else context)

    init {
        picker.init(year, month, dayOfMonth, maxDate)
        setView(picker)
        if (showTitle) setTitle(String.format("%02d.%02d.%04d", dayOfMonth, month + 1, year))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ ->
            callback?.onDateSet(picker, picker.year, picker.month, picker.dayOfMonth)
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> cancel() }
    }
}

/**
 * There is no earliest date to set here, unlike the library's builder, which also takes a minDate;
 * the year spinner here always starts at 1900.
 */
class SpinnerDatePickerDialogBuilder {
    private var context: Context? = null
    private var callback: DatePickerDialog.OnDateSetListener? = null
    private var spinnerTheme = 0
    private var dialogTheme = 0
    private var showTitle = true
    private var defaultDate: Triple<Int, Int, Int>? = null
    private var maxDate: Calendar? = null

    fun context(context: Context) = apply { this.context = context }

    fun callback(callback: DatePickerDialog.OnDateSetListener) = apply { this.callback = callback }

    fun spinnerTheme(spinnerTheme: Int) = apply { this.spinnerTheme = spinnerTheme }

    fun dialogTheme(dialogTheme: Int) = apply { this.dialogTheme = dialogTheme }

    fun showTitle(showTitle: Boolean) = apply { this.showTitle = showTitle }

    /** [month] is zero-based. */
    fun defaultDate(year: Int, month: Int, dayOfMonth: Int) = apply { defaultDate = Triple(year, month, dayOfMonth) }

    /** The latest date that can be chosen; [month] is zero-based. */
    fun maxDate(year: Int, month: Int, dayOfMonth: Int) =
        apply { maxDate = Calendar.getInstance().apply { clear(); set(year, month, dayOfMonth) } }

    fun build(): DatePickerDialog {
        val context = checkNotNull(context) { "a context is needed" }
        val (year, month, day) = defaultDate ?: Calendar.getInstance().let {
            Triple(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH))
        }
        return DatePickerDialog(context, dialogTheme, spinnerTheme, callback, year, month, day, maxDate, showTitle)
    }
}

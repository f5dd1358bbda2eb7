/*
 * Edit text that records when the system autofill service fills it: it sets a public flag and then
 * notifies an optional listener once the value has been applied.
 */
package de.talvovio.meincongstar.core.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.autofill.AutofillValue
import androidx.appcompat.widget.AppCompatEditText
import de.talvovio.penny.R

class PasswordEditText : AppCompatEditText {
  var autofilled = false
  private var onAutofill: (() -> Unit)? = null

  constructor(context: Context, set: AttributeSet?) : super(context, set, R.attr.editTextStyle)

  override fun autofill(
    values: SparseArray<AutofillValue>,
  ) {
    autofilled = true
    super.autofill(values)
    // The listener runs after super.autofill, so it sees the filled value.
    onAutofill?.invoke()
  }

  override fun autofill(value: AutofillValue?) {
    autofilled = true
    super.autofill(value)
    onAutofill?.invoke()
  }

  fun setOnAutofill(onAutofill: () -> Unit) {
    this.onAutofill = onAutofill
  }
}

/*
 * Vertical container that shows the pending-bank-account layout, padded left and right by a
 * dimension resource and given a fixed id.
 */
package de.talvovio.meincongstar.core.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import de.talvovio.penny.R
import obfuscated.FragmentUtils

public class BankAccountPendingView : LinearLayout {
  public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    FragmentUtils.initView(this)
    orientation = VERTICAL
    // The dimension is read in pixels and truncated to an int for setPadding; top and bottom
    // padding stay zero.
    val defaultPaddingHorizontal = context.resources.getDimension(R.dimen.default_horizontal_double_margin).toInt()
    setPadding(defaultPaddingHorizontal, 0, defaultPaddingHorizontal, 0)
    id = R.id.bank_account_pending_container
    LayoutInflater.from(context).inflate(R.layout.bank_account_pending_view, this, true)
  }
}

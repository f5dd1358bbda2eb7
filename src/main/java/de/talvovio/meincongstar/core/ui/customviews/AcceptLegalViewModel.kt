package de.talvovio.meincongstar.core.ui.customviews

import android.content.res.Resources
import de.talvovio.validation.ValidatedStateFlow

/**
 * The two legal confirmations of an order (terms and privacy, right of withdrawal), each a
 * checkbox whose value must be true, and the colour that tints their boxes.
 */
class AcceptLegalViewModel(
    val acceptTermsAndPrivacy: ValidatedStateFlow<Boolean>,
    val acceptWithdrawal: ValidatedStateFlow<Boolean>,
    val tintColorId: Int,
    val resources: Resources,
)

package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.Rule

/**
 * Holds one validation error: the violated rule and its message.
 */
class OccurredError @JvmOverloads constructor(
    var violatedRule: Rule<*>? = null,
    var message: String? = null,
    var messageResId: Int = 0
) {

}

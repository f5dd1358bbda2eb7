/*
 * Per-source callbacks invoked by the controller after each validation outcome.
 */
package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.Rule

interface ValidationListener {
    fun validationFailed(rules: List<Rule<*>>)
    fun validationSucceeded()
}

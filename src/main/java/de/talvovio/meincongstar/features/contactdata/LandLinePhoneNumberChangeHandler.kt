/*
 * Adapts a String callback to onEvent by wrapping each value in ChangeLandlinePhoneNumberAction.
 */
package de.talvovio.meincongstar.features.contactdata

class LandLinePhoneNumberChangeHandler(
    private val onEvent: (ChangeContactDataAction) -> Unit
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        onEvent(ChangeContactDataAction.ChangeLandlinePhoneNumberAction(it))
    }
}

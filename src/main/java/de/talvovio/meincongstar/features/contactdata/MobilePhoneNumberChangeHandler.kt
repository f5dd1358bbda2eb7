/*
 * Adapts a String callback to onEvent by wrapping each value in ChangeMobilePhoneNumberAction.
 */
package de.talvovio.meincongstar.features.contactdata

class MobilePhoneNumberChangeHandler(
    private val onEvent: (ChangeContactDataAction) -> Unit
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        onEvent(ChangeContactDataAction.ChangeMobilePhoneNumberAction(it))
    }
}

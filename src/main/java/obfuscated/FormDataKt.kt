package obfuscated

import com.urbanairship.android.layout.reporting.FormData

/**
 * Returns the [FormData] of the specified type if available in the form state for the given identifier.
 *
 * @param identifier The identifier for the form data.
 * @return The form data of the specified type, or null if not available.
 */
public inline fun <reified T : FormData<*>> SharedState<LayoutState.Form>.getFormData(identifier: String): T? =
    changes.state.value.data[identifier] as? T

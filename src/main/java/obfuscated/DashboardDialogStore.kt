/*
 * Keeps dashboard dialog state in a DataStore under two keys: a nullable list of DialogPriority
 * entries and the id of the last shown dialog. On completion it keeps only the entries not marked
 * clearOnLogout and removes the last-shown key.
 */
package obfuscated

import de.talvovio.meincongstar.core.dialog.DialogPriority
import de.talvovio.persistence.DataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.reflect.typeOf

@Repository
@Singleton
class DashboardDialogStore @Inject constructor(
    internalDataStore: DataStore,
) : CompletionCallback {
    val dataStore = internalDataStore
    val dialogPriorities: StoredValue<List<DialogPriority>?> =
        dataStore.storedValue("dashboard_dialogs", typeOf<List<DialogPriority>?>(), null)
    val lastShownDialogId: StoredValue<Long?> =
        dataStore.storedValue("dashboard_last_shown_dialog", typeOf<Long>(), 0L)

    override fun onComplete() {
        // A null list counts as empty, so after this the stored value is a list, never null.
        dialogPriorities.value = (dialogPriorities.value ?: emptyList()).filterNot { dialog -> dialog.clearOnLogout }
        dataStore.remove("dashboard_last_shown_dialog")
    }

    companion object Defaults
}

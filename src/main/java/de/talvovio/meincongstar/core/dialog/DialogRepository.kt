/*
 * Keeps the dialog priority list in a data store and picks which dialog to show next. Every change
 * goes through modifyDialogs, which loads the stored list (or a fresh one from the creator
 * facade), lets a block mutate entries in place, sorts them by descending priority and writes them
 * back. nextDialog merges in new dialogs and refreshes activity from each dialog's condition. It
 * then takes the first active dialog whose redisplay time has passed and enforces a shared one-day
 * gap, measured from the stored time of the last shown dialog.
 */
package de.talvovio.meincongstar.core.dialog

import java.time.Clock
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import de.talvovio.injection.Injector
import kotlinx.coroutines.flow.first
import obfuscated.AppLogger
import obfuscated.DashboardDialogStore
import obfuscated.DialogBase
import obfuscated.DialogCreatorFacade
import obfuscated.DialogProvider
import javax.inject.Inject
import obfuscated.Repository
import javax.inject.Singleton
import obfuscated.StoreRatingPrompt

@Repository
@Singleton
class DialogRepository @Inject constructor(
    private val clock: Clock,
    private val dataStore: DashboardDialogStore,
    private val dialogCreatorFacade: DialogCreatorFacade
) : DialogProvider {

    companion object {
        /** After a dialog, the next one waits this long unless it ignores the interval. */
        private val DIALOG_COOLDOWN_INTERVAL = TimeUnit.DAYS.toMillis(1)

        @JvmStatic
        fun hideDialogForDays(repository: DialogRepository, name: DialogName) {
            val timeInDays = LocalDateTime.now(repository.clock).plus(90, ChronoUnit.DAYS)

            val timeInMillis = timeInDays.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

            AppLogger.debug("Dialog Airship: hideDialogForDays: $name | timeInDays: $timeInDays | timeInMillis: $timeInMillis")

            // lastTimeShown is set 90 days ahead, so now minus it stays negative. With the default
            // five-day redisplayAfter, the dialog becomes due only after 95 days, and
            // updatePriority cannot reset it before then.
            repository.modifyDialogs(MarkDialogAsShownBlock(name, timeInMillis))

            // Also starts the one-day cooldown for every other dialog.
            repository.dataStore.lastShownDialogId.value = repository.clock.millis()
        }
    }

    override fun activateDialog(sharedDialog: StoreRatingPrompt) {
        val dialogName =
            when (sharedDialog) {
                StoreRatingPrompt.PlayStoreRating -> DialogName.PLAY_STORE_RATING
                StoreRatingPrompt.AppObscured -> DialogName.AIRSHIP_APP_OBSCURED
            }

        AppLogger.debug("Dialog Airship: activateDialog: $dialogName")

        // Merging first makes sure the named dialog is in the stored list before it is activated;
        // its condition-check time is left untouched.
        mergeNewDialogs()

        modifyDialogs { updatePriority(it, dialogName, true, false) }
    }

    fun updatePriority(
        dialogs: List<DialogPriority>,
        name: DialogName,
        setActive: Boolean,
        condCheck: Boolean
    ) {
        dialogs.firstOrNull { it.name == name }?.apply {
            isActive = setActive

            // Once the redisplay period has passed, the stamp is cleared to 0, so the dialog
            // counts as due at once.
            if (clock.millis() - lastTimeShown >= redisplayAfter) {
                lastTimeShown = 0L
            }

            if (condCheck) {
                lastConditionCheck = clock.millis()
            }
        }
    }

    /**
     * Adds dialogs from the creator facade that are not stored yet.
     */
    fun mergeNewDialogs() {
        val newDialogs = dialogCreatorFacade.createDialogs()
        val activeDialogs = loadValidDialogs()
        var changed = false

        newDialogs.forEach { new ->
            val exists = activeDialogs.any { it.name == new.name }
            // Matching is by name only, so stored entries keep their times and flags, and the
            // store is written only when something was added.
            if (!exists) {
                activeDialogs.add(new)
                changed = true
            }
        }

        if (changed) {
            dataStore.dialogPriorities.value = activeDialogs
        }
    }

    fun forceActivateDialog(name: DialogName) {
        mergeNewDialogs()
        modifyDialogs {
            val dialog = it.firstOrNull { d -> d.name == name }
            dialog?.apply {
                isActive = true
                // Clearing lastTimeShown makes the dialog due at once, but nextDialog still
                // applies the one-day cooldown unless the dialog ignores it.
                lastTimeShown = 0L
            }
        }
    }

    fun loadValidDialogs(): MutableList<DialogPriority> {
        return try {
            val lastValidState = dataStore.dialogPriorities.value
            // A missing stored list, like any read failure, falls through to the catch and yields
            // a fresh list from the facade; entries without a name are dropped.
            if (lastValidState != null) {
                val validDialogs = lastValidState.toMutableList()
                validDialogs.removeIf { it.name == null }
                validDialogs
            } else {
                throw IllegalStateException("New dialog list creation needed")
            }
        } catch (e: Exception) {
            AppLogger.debug(e.toString())
            dialogCreatorFacade.createDialogs().toMutableList()
        }
    }

    /**
     * The dialog whose turn it is, marked as shown; null when none is due. The conditions of the
     * dialogs are checked first (each once its checkConditionAfter has passed), then the active
     * dialog of the highest priority whose cooldown has passed is taken.
     */
    suspend fun nextDialog(injector: Injector): DialogBase? {
        mergeNewDialogs()
        val now = clock.millis()
        // Only dialogs whose checkConditionAfter has elapsed since their last check are asked for
        // their condition, and the first emitted value decides activity.
        val checked = loadValidDialogs().filter { now - it.lastConditionCheck >= it.checkConditionAfter }
            .mapNotNull { dialog -> dialog.name?.let { it to dialogCreatorFacade.getCondition(it, injector).first() } }
        modifyDialogs(ActivateDialogsBlock(checked, this))
        // modifyDialogs stores the list already sorted, so the first match is the highest-priority
        // due dialog.
        val next = loadValidDialogs().firstOrNull { it.isActive && now - it.lastTimeShown >= it.redisplayAfter } ?: return null
        val name = next.name ?: return null
        // A blocked dialog returns null without trying lower-priority ones, and a missing last
        // time counts as 0.
        if (!next.ignoreDialogCooldownInterval && now - (dataStore.lastShownDialogId.value ?: 0L) < DIALOG_COOLDOWN_INTERVAL) {
            return null
        }
        modifyDialogs(MarkDialogAsShownBlock(name, now))
        dataStore.lastShownDialogId.value = now
        AppLogger.debug("Dialog Airship: nextDialog: $name")
        return dialogCreatorFacade.createDialog(name)
    }

    fun isDialogActive(dialogName: DialogName): Boolean {
        val dialogs = loadValidDialogs()
        // Only this loaded copy is filtered; the store is not changed.
        dialogs.removeIf { dialog -> !dialog.isActive }
        val isActive = dialogs.any { it.name == dialogName }
        AppLogger.debug("Dialog Airship: isDialogActive $dialogName: $isActive")
        return isActive
    }

    fun modifyDialogs(block: (MutableList<DialogPriority>) -> Unit) {
        val dialogs = loadValidDialogs().apply {
            block(this)
            if (size > 1) {
                sort()
            }
        }

        dataStore.dialogPriorities.value = dialogs
    }
}

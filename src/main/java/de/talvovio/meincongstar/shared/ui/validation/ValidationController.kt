/*
 * Connects the annotated fields of a target object to a validator and turns its results into shown
 * errors, focus changes and enabled states. During construction every declared field is scanned:
 * each field with a validating annotation gets a bound watcher and is added to the validation
 * groups named by its tags. Each field marked EnableIfAllValid is collected for auto-enabling. The
 * validator reports back through MyValidationListener, which either replaces all errors or, for a
 * single modified field, only clears errors in that field's groups. Errors are drawn by per-view
 * handlers that are created by reflection on first use and cached, and all watchers are unbound
 * through an OnDestroy observer.
 */
package de.talvovio.meincongstar.shared.ui.validation

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.mobsandgeeks.saripaar.ViewResolver
import com.mobsandgeeks.saripaar.annotation.CheckedWithErrorView
import com.mobsandgeeks.saripaar.annotation.ValidateUsing

import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.meincongstar.shared.util.StringUtils

import timber.log.Timber

import java.lang.reflect.Field
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

import kotlin.reflect.full.isSubclassOf

class ValidationController(target: Any, val lifecycleOwner: LifecycleOwner, val context: Context) {
    /**
     * Uses the activity as the validation target, the lifecycle owner and the context at once.
     */
    constructor(activity: FragmentActivity) : this(activity, activity, activity)

    /**
     * Lookup walks up the view's superclasses, so a subclass of EditText reaches EditText before
     * TextView. Every handler class needs a public constructor taking (ValidationController, that
     * view class).
     */
    internal val errorHandlerTypes: Map<Class<*>, Class<out ValidationErrorHandler<*>>> = mapOf(
            EditText::class.java to EditTextErrorHandler::class.java,
            AppCompatCheckBox::class.java to CheckBoxErrorHandler::class.java,
            SwitchCompat::class.java to SwitchCompatErrorHandler::class.java,
            TextView::class.java to TextViewErrorHandler::class.java,
            RadioGroup::class.java to RadioGroupErrorHandler::class.java
    )

    /**
     * Non-null only while viewStateChanged runs, which tells the listener that the run was
     * triggered by one field.
     */
    internal var modifiedField: Any? = null
    private val validator: Validator

    private var autoFocusOnFirstError = true
    private var showEmptyMessages = true
    internal var validateOnEachModification = false

    /**
     * Keyed by the field's value rather than the Field, and its keys also serve as the candidate
     * set for group lookups.
     */
    internal val activeWatchers: MutableMap<Any, Watcher> = HashMap()
    /**
     * Caches one handler per resolved view.
     */
    private val errorHandlers = HashMap<View, ValidationErrorHandler<*>>()
    /**
     * Holds the errors currently shown, keyed by validation source.
     */
    internal val validationErrors: MutableMap<Any, OccurredError> = HashMap()
    private val validationListeners = HashMap<Any, ValidationListener>()
    /**
     * Disabled on any failed run and enabled on a successful one.
     */
    internal val autoEnabledViews: MutableList<View> = ArrayList()

    private val watchedTargets: Set<Any> get() = activeWatchers.keys

    init {
        registerAnnotations()

        validator = Validator(target, context)
        validator.registerAdapter(MutableLiveData::class.java, LiveDataToStringAdapter())
        validator.registerAdapter(MutableLiveData::class.java, LiveDataToBooleanAdapter())
        validator.setValidationListener(MyValidationListener())

        // declaredFields covers only the target's own class, not fields inherited from
        // superclasses.
        target.javaClass.declaredFields.forEach { field ->
            try {
                field.isAccessible = true
                // A field carrying both kinds of annotation is treated only as a validated field,
                // because the first matching branch wins.
                when {
                    hasValidateUsingAnnotation(field) -> {
                        bindFieldWatcher(target, field)
                    }
                    hasEnableIfAllValidAnnotation(field) -> {
                        // A non-View value throws ClassCastException, which the catch below logs.
                        autoEnabledViews += field[target] as View
                    }
                }
            } catch (e: Exception) {
                // A failing field is logged and skipped, and scanning goes on with the remaining
                // fields.
                Timber.e(e, "Cannot add field for validation : %s#%s", target.javaClass, field.name)
            }

        }

        lifecycleOwner.lifecycle.addObserver(OnDestroy(Runnable {
            unbindAll()
        }))
    }

    // region Internal methods

    private fun createWatcher(field: Field, target: Any) = when {
        // Chooses the watcher by the field's declared type, not its runtime value. A field
        // declared as plain View therefore throws, and during init that throw is caught and
        // logged.
        field.type.kotlin.isSubclassOf(EditText::class) -> EditTextWatcher(this, target as EditText)
        field.type.kotlin.isSubclassOf(AppCompatCheckBox::class) -> CheckBoxWatcher(this, target as AppCompatCheckBox)
        field.type.kotlin.isSubclassOf(SwitchCompat::class) -> SwitchCompatWatcher(this, target as SwitchCompat)
        field.type.kotlin.isSubclassOf(MutableLiveData::class) -> MutableLiveDataWatcher(this, target as MutableLiveData<*>)
        else -> throw IllegalStateException("Unkown observable type for field ${field.name}")
    }

    private fun bindFieldWatcher(target: Any, field: Field) {
        // Fields whose value is still null are skipped without a watcher or group.
        val watchedTarget = field[target] ?: return
        val t = createWatcher(field, watchedTarget)
        t.bind()
        activeWatchers[watchedTarget] = t
        addFieldTagsToGroups(field, watchedTarget)
    }

    private fun unbindAll() {
        // Swaps the listener first, so a validation that fires during teardown has no effect.
        validator.setValidationListener(NoOpValidationListener())
        activeWatchers.values.forEach { it.unbind() }
        activeWatchers.clear()
    }

    internal fun stopDisplayingErrors(validationSources: Collection<Any>) {
        // Every given source's listener is told it succeeded, even when no error was stored for
        // it.
        validationSources.forEach { source ->
            validationErrors[source]?.let { error ->
                getErrorHandler(source)?.stopDisplayingError(error)
            }
            validationListeners[source]?.validationSucceeded()
        }
    }

    private fun addFieldTagsToGroups(field: Field, target: Any) {
        // Each annotation with a String tag() method adds the target to that group. The others
        // throw on getMethod, and that exception is ignored.
        field.declaredAnnotations.forEach {
            try {
                val annotation = it.annotationClass.java
                val tagMethod = annotation.getMethod("tag")
                val tag = tagMethod.invoke(it) as String
                getValidationContext().addSourceToValidationGroup(target, tag)
            } catch (e: Exception) {
                // That's fine
            }
        }
    }

    /**
     * Replaces the whole error set with the given list.
     */
    internal fun addAllValidationErrors(errors: List<ValidationError>) {
        // Snapshot taken before the map is overwritten.
        val previousErrorSources = HashSet(validationErrors.keys)
        val newValidationErrors = HashMap<Any, OccurredError>()
        var viewToFocus: View? = null

        errors.forEach { error ->
            val source = error.source
            val occurredError = createOccurredError(error)
            newValidationErrors[source] = occurredError

            val errorHandler = getErrorHandler(source)

            if (errorHandler != null) {
                errorHandler.displayError(occurredError)

                // Only the first error in the list can move focus, and only when its source has an
                // error handler.
                if (error == errors[0] && autoFocusOnFirstError) {
                    viewToFocus = errorHandler.getViewToFocus(occurredError)
                }
            }

            validationListeners[source]?.validationFailed(error.failedRules)
        }

        // Example: previously {A, B} and now {B, C} gives {A}, so A is hidden while B and C stay
        // shown.
        val removedErrors = previousErrorSources - newValidationErrors.keys
        stopDisplayingErrors(removedErrors)

        // Replaced only after hiding, because stopDisplayingErrors reads the old entries from this
        // map.
        validationErrors.clear()
        validationErrors.putAll(newValidationErrors)

        viewToFocus?.let {
            focusOnView(it)
        }
    }

    /**
     * Does nothing for a view without a parent. Otherwise it clears the activity's current focus,
     * then focuses the view and asks its parent to bring it into view.
     */
    fun focusOnView(view: View) {
        val activity = ViewUtils.getActivity(view)
        val parent = view.parent ?: return
        activity?.currentFocus?.clearFocus()
        view.requestFocus()
        parent.requestChildFocus(view, view)
    }

    /**
     * Starts at the parent, so the view itself never matches, and returns null when no ancestor
     * has the type.
     */
    fun <T : Any> getAncestorOfType(type: Class<T>, view: View): T? {
        var parent = view.parent
        while (parent != null && !parent.javaClass.kotlin.isSubclassOf(type.kotlin)) {
            parent = parent.parent
        }

        @Suppress("UNCHECKED_CAST")
        return parent as T?
    }

    private fun createOccurredError(error: ValidationError): OccurredError {
        // Only the first failed rule is kept, and an empty rule set throws.
        val rule = error.failedRules.iterator().next()
        return OccurredError(rule, normalizeMessage(rule.getMessage(context)))
    }

    /**
     * Null or empty becomes a single space when showEmptyMessages is set, otherwise "".
     */
    private fun normalizeMessage(message: String?): String {
        return if (message.isNullOrEmpty()) {
            return if (showEmptyMessages) " " else ""
        } else {
            message
        }
    }

    fun getValidationError(view: Any): OccurredError? = validationErrors[view]

    private fun getValidationContext() = validator.validationContext
    /**
     * Returns null when the source resolves to no view.
     */
    private fun getErrorHandler(source: Any) = resolveSourceView(source)?.let { view ->
        errorHandlers.getOrPut(view) {
            try {
                val viewType = findErrorHandlerType(view)
                // A view with no registered ancestor type fails here, and the error is rethrown
                // wrapped in RuntimeException.
                val errorHandlerType = errorHandlerTypes[viewType]!!
                val constructor = errorHandlerType.getConstructor(ValidationController::class.java, viewType)
                constructor.newInstance(this, view)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }

    // Walks up the class hierarchy to the first view type with a registered error handler
    private fun findErrorHandlerType(view: View): Class<*>? = generateSequence<Class<*>>(view.javaClass) { it.superclass }
        .firstOrNull { errorHandlerTypes[it] != null }

    // endregion

    fun hasValidationErrors(): Boolean = validationErrors.isNotEmpty()

    /**
     * Results arrive asynchronously to the caller's view only through MyValidationListener.
     */
    fun validate() {
        validator.validate()
    }

    fun setValidationListener(view: Any, listener: ValidationListener) {
        validationListeners[view] = listener
    }

    fun setViewResolver(target: Any, resolver: ViewResolver) {
        validator.setViewResolver(target, resolver)
    }

    private fun resolveSourceView(validationSource: Any) = validator.resolveView(validationSource)

    /**
     * The finally block resets modifiedField even when validation throws.
     */
    fun viewStateChanged(view: Any) {
        modifiedField = view
        try {
            validate()
        } finally {
            modifiedField = null
        }
    }

    /**
     * Only clears errors and never shows new ones. Within the modified field's groups, it clears
     * each source that has no new error and each source whose new message differs from the shown
     * one. Example: A and B share a group and the new errors contain only B, with an unchanged
     * message, so A is cleared and B stays.
     */
    internal fun removeValidationErrorsFromModifiedField(errors: List<ValidationError>) {
        val affectedSources = HashSet<Any>()
        val newErrors = HashMap<Any, OccurredError>().also { e ->
            errors.forEach { error ->
                e[error.source] = createOccurredError(error)
            }
        }

        modifiedField?.also { field ->
            val sourcesOfSameGroup = getErrorSourcesInSameGroups(field)

            sourcesOfSameGroup.forEach { source ->
                val newError = newErrors[source]

                if (newError == null) {
                    affectedSources.add(source)
                } else {
                    // A shown error whose message changed is cleared as well
                    if (validationErrors[source]?.let { oldError -> !StringUtils.isEqual(newError.message, oldError.message) } == true) {
                        affectedSources.add(source)
                    }
                }
            }
        }

        stopDisplayingErrors(affectedSources)
        // Removed after hiding, so each handler still receives the old error.
        affectedSources.forEach(validationErrors::remove)
    }

    /** Listener implementations **/

    private inner class MyValidationListener : Validator.ValidationListener {
        override fun onValidationFailed(errors: List<ValidationError>) {
            // With validateOnEachModification set, even a single-field change replaces the full
            // error set.
            if (modifiedField != null && !validateOnEachModification) {
                removeValidationErrorsFromModifiedField(errors)
            } else {
                addAllValidationErrors(errors.toList())
            }
            // Runs after both failure paths, including the partial one.
            autoEnabledViews.forEach { view -> view.isEnabled = false }
        }

        override fun onValidationSucceeded() {
            // Hides errors before clearing, since stopDisplayingErrors looks them up in
            // validationErrors.
            stopDisplayingErrors(validationErrors.keys)
            validationErrors.clear()
            autoEnabledViews.forEach { view -> view.isEnabled = true }
        }
    }

    /**
     * Shows an externally supplied error for a source and replaces any error already shown there.
     */
    fun setValidationError(target: Any, error: OccurredError) {
        getErrorHandler(target)?.let { errorHandler ->
            val occurredError = validationErrors[target]

            if (occurredError != null) {
                errorHandler.stopDisplayingError(occurredError)
            }

            // Fills in missing text from the resource id using the view's context, which changes
            // the passed error object.
            if (error.message.isNullOrEmpty() && error.messageResId != 0) {
                error.message = errorHandler.view.context.getString(error.messageResId)
            }

            errorHandler.displayError(error)
            validationErrors[target] = error

            // Focuses the error message view rather than the input.
            if (autoFocusOnFirstError) {
                val messageView = errorHandler.getErrorMessageView(error)
                focusOnView(messageView)
            }
        }
    }

    /**
     * Always contains the input plus every watched target that shares at least one group with it.
     * Example: input in {g1}, X in {g1, g2} and Y in {g2} gives {input, X}.
     */
    private fun getErrorSourcesInSameGroups(input: Any) = getValidationContext()
        .getValidationGroupsContaining(input)
        .let { validationGroups ->
            setOf(input) + watchedTargets.filter { potentialDuplicate ->
                validationGroups.intersect(getValidationContext().getValidationGroupsContaining(potentialDuplicate)).isNotEmpty()
            }
        }

    fun setAutoFocusOnFirstError(autoFocusOnFirstError: Boolean) {
        this.autoFocusOnFirstError = autoFocusOnFirstError
    }

    fun setShowEmptyMessages(showEmptyMessages: Boolean) {
        this.showEmptyMessages = showEmptyMessages
    }

    fun setValidateOnEachModification(validateOnEachModification: Boolean) {
        this.validateOnEachModification = validateOnEachModification
    }

    fun setCheckInvisibleFields(shouldCheck: Boolean) {
        validator.validateInvisibleViews(shouldCheck)
    }

    /**
     * Unlike stopDisplayingErrors, this does not notify validation listeners.
     */
    fun removeAllValidationErrors() {
        validationErrors.keys.forEach { source ->
            getErrorHandler(source)?.stopDisplayingError(validationErrors[source])
        }

        validationErrors.clear()
    }

    private fun hasEnableIfAllValidAnnotation(field: Field) = field.annotations.any { it is EnableIfAllValid }
    /**
     * Matches any annotation whose own class is annotated with ValidateUsing.
     */
    private fun hasValidateUsingAnnotation(field: Field) = field.annotations.any { it.annotationClass.java.isAnnotationPresent(ValidateUsing::class.java) }
    private fun registerAnnotations() {
        Validator.registerAnnotation(SufficientPasswordStrength::class.java)
        Validator.registerAnnotation(GermanIban::class.java)
        Validator.registerAnnotation(NotAForeignIban::class.java)
        Validator.registerAnnotation(MinAge::class.java)
        // Binds CheckedWithErrorView to SwitchCompat views through a boolean adapter.
        Validator.registerAnnotation(CheckedWithErrorView::class.java, SwitchCompat::class.java, SwitchCompatBooleanAdapter())
    }

    /**
     * Installed during teardown so later validator callbacks do nothing.
     */
    private class NoOpValidationListener : Validator.ValidationListener {
        override fun onValidationFailed(errors: List<ValidationError>) = Unit
        override fun onValidationSucceeded() = Unit
    }
}

package de.talvovio.meincongstar.shared.ui.validation

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.mobsandgeeks.saripaar.Rule
import com.mobsandgeeks.saripaar.ViewResolver
import com.mobsandgeeks.saripaar.adapter.CheckBoxBooleanAdapter
import com.mobsandgeeks.saripaar.adapter.DataAdapter
import com.mobsandgeeks.saripaar.adapter.RadioButtonBooleanAdapter
import com.mobsandgeeks.saripaar.adapter.RadioGroupBooleanAdapter
import com.mobsandgeeks.saripaar.adapter.TextViewStringAdapter
import com.mobsandgeeks.saripaar.adapter.ViewDataAdapter
import com.mobsandgeeks.saripaar.annotation.Order
import com.mobsandgeeks.saripaar.annotation.ValidateUsing
import java.lang.reflect.Field

/**
 * Checks the fields of [target] that carry Saripaar rule annotations with the rules those
 * annotations name, in [Order], each field's rules by their sequence. A field may be a view or
 * any value that an adapter given to [registerAdapter] reads (LiveData of the view models); a
 * [ViewResolver] names the view that shows the errors of such a value.
 */
class Validator(private val target: Any, private val context: Context) {

    interface ValidationListener {
        fun onValidationSucceeded()
        fun onValidationFailed(errors: List<ValidationError>)
    }

    val validationContext = ValidationContext()

    private var validationListener: ValidationListener? = null
    private val dataAdapters = mutableListOf<Pair<Class<*>, DataAdapter<*, *>>>()
    private val viewResolvers = HashMap<Any, ViewResolver>()
    private var validateInvisibleViews = false

    /** Built on the first validation, so the rules see the state of that moment */
    private val fieldRules: List<Pair<Field, List<Rule<*>>>> by lazy { createFieldRules() }

    fun <DATA> registerAdapter(dataType: Class<DATA>, adapter: DataAdapter<in DATA, *>) {
        dataAdapters += dataType to adapter
    }

    fun setValidationListener(listener: ValidationListener) {
        validationListener = listener
    }

    fun setViewResolver(source: Any, resolver: ViewResolver) {
        viewResolvers[source] = resolver
    }

    fun resolveView(source: Any): View? = source as? View ?: viewResolvers[source]?.resolve(source)

    /** Whether fields whose view is not shown are checked too; they are skipped by default */
    fun validateInvisibleViews(validate: Boolean) {
        validateInvisibleViews = validate
    }

    fun validate() {
        val errors = fieldRules.mapNotNull { (field, rules) ->
            val source = field[target] ?: return@mapNotNull null
            if (!validateInvisibleViews && resolveView(source)?.isShown == false) return@mapNotNull null

            @Suppress("UNCHECKED_CAST")
            val failedRules = rules.filterNot { rule -> (rule as Rule<Any?>).isValid(getData(source, field, rule)) }
            if (failedRules.isEmpty()) null else ValidationError(source, failedRules)
        }

        if (errors.isEmpty()) {
            validationListener?.onValidationSucceeded()
        } else {
            validationListener?.onValidationFailed(errors)
        }
    }

    private fun createFieldRules() = target.javaClass.declaredFields
        .filter { field -> field.annotations.any(::isRuleAnnotation) }
        .sortedBy { field -> field.getAnnotation(Order::class.java)?.value ?: Int.MAX_VALUE }
        .map { field ->
            field.isAccessible = true
            field to field.annotations.filter(::isRuleAnnotation).map(::createRule).sortedBy { it.sequence }
        }

    private fun createRule(annotation: Annotation): Rule<*> {
        val annotationType = annotation.annotationClass.java
        val ruleType = annotationType.getAnnotation(ValidateUsing::class.java)!!.value.java
        // Saripaar's contextual rules (e.g. NotEmptyRule) take its ValidationContext first
        val constructor = ruleType.declaredConstructors.single { it.parameterTypes.last() == annotationType }
        constructor.isAccessible = true
        val arguments = if (constructor.parameterTypes.size == 2) arrayOf(saripaarContext(), annotation) else arrayOf(annotation)
        return constructor.newInstance(*arguments) as Rule<*>
    }

    private fun saripaarContext() = com.mobsandgeeks.saripaar.ValidationContext::class.java
        .getDeclaredConstructor(Context::class.java)
        .also { it.isAccessible = true }
        .newInstance(context)

    @Suppress("UNCHECKED_CAST")
    private fun getData(source: Any, field: Field, rule: Rule<*>): Any? {
        val dataType = parameterType(rule.javaClass, "isValid")
        if (source is View) {
            val adapter = field.annotations.firstNotNullOfOrNull { annotation ->
                viewAdapters[annotation.annotationClass.java]?.takeIf { (viewType, _) -> viewType.isInstance(source) }?.second
            } ?: stockViewAdapters.firstOrNull { (viewType, adapter) ->
                viewType.isInstance(source) && returnType(adapter.javaClass, "getData") == dataType
            }?.second ?: throw IllegalStateException("No adapter reads ${dataType.simpleName} from ${source.javaClass.name}")
            return (adapter as ViewDataAdapter<View, *>).getData(source)
        }

        val adapter = dataAdapters.firstOrNull { (type, adapter) ->
            type.isInstance(source) && returnType(adapter.javaClass, "getData") == dataType
        }?.second ?: throw IllegalStateException("No adapter reads ${dataType.simpleName} from ${source.javaClass.name}")
        return (adapter as DataAdapter<Any, *>).getData(source)
    }

    companion object {
        private val registeredAnnotations = HashSet<Class<out Annotation>>()
        private val viewAdapters = HashMap<Class<out Annotation>, Pair<Class<out View>, ViewDataAdapter<*, *>>>()

        /** Saripaar's own adapters for views, matched by view type and the data type a rule checks */
        private val stockViewAdapters: List<Pair<Class<out View>, ViewDataAdapter<*, *>>> = listOf(
            TextView::class.java to TextViewStringAdapter(),
            CheckBox::class.java to CheckBoxBooleanAdapter(),
            RadioGroup::class.java to RadioGroupBooleanAdapter(),
            RadioButton::class.java to RadioButtonBooleanAdapter()
        )

        /** Makes an annotation of the app a rule annotation, besides Saripaar's own */
        fun registerAnnotation(annotation: Class<out Annotation>) {
            registeredAnnotations += annotation
        }

        /** As [registerAnnotation], with the adapter that reads views of [viewType] for it */
        fun <VIEW : View> registerAnnotation(annotation: Class<out Annotation>, viewType: Class<VIEW>, adapter: ViewDataAdapter<VIEW, *>) {
            registeredAnnotations += annotation
            viewAdapters[annotation] = viewType to adapter
        }

        private fun isRuleAnnotation(annotation: Annotation): Boolean {
            val type = annotation.annotationClass.java
            return type.isAnnotationPresent(ValidateUsing::class.java) &&
                (type in registeredAnnotations || type.`package`?.name == ValidateUsing::class.java.`package`?.name)
        }

        private fun parameterType(type: Class<*>, methodName: String): Class<*> =
            declaredMethod(type, methodName).parameterTypes[0]

        private fun returnType(type: Class<*>, methodName: String): Class<*> =
            declaredMethod(type, methodName).returnType

        /** The method a class implements itself, not the bridge the compiler adds for generics */
        private fun declaredMethod(type: Class<*>, methodName: String) =
            generateSequence<Class<*>>(type) { it.superclass }
                .flatMap { it.declaredMethods.asSequence() }
                .first { it.name == methodName && it.parameterTypes.size == 1 && !it.isBridge }
    }
}

/**
 * The rules that [source] failed.
 */
class ValidationError(val source: Any, val failedRules: List<Rule<*>>)

/**
 * Validation groups: sources whose annotations name the same tag belong together.
 */
class ValidationContext {
    private val groups = HashMap<String, MutableSet<Any>>()

    fun addSourceToValidationGroup(source: Any, group: String) {
        groups.getOrPut(group) { HashSet() } += source
    }

    fun getValidationGroupsContaining(source: Any): Set<String> =
        groups.filterValues { sources -> source in sources }.keys
}

package obfuscated

import de.talvovio.validation.ValidatedStateFlow
import de.talvovio.validation.predicate.FieldPredicate
import de.talvovio.validation.rules.ValidationRules
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState as composeCollectAsState
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Names the product change's bank account, cart and order status screens use for the injector
// annotation, the validation library's field and rules, the price and the screen lifecycle.

typealias Inject = javax.inject.Inject
typealias Inject2 = javax.inject.Inject
typealias Injected = javax.inject.Inject
typealias ScreenLifecycle = ScreenLifecycleOwner
typealias FormField<T> = ValidatedStateFlow<T>
typealias IbanRule = IbanChecksumRule

fun RegexRule(regex: String): FieldPredicate<String> = ValidationRules.matches(regex)

fun TermsAcceptedRule(): FieldPredicate<Boolean> = ValidationRules.predicate { it }

fun <T> MutableStateFlow<T>.formField(vararg rules: de.talvovio.validation.Rule2<T>): FormField<T> = ValidatedStateFlow(this, *rules)

/** The theme's colours. */
val FairColors get() = FairTheme.colors

/** The colours of the theme's one scheme. */
val FairTheme.Colors.scheme get() = this

@Composable
fun localizedString(@StringRes id: Int) = stringResource(id)

@Composable
fun <T> StateFlow<T>.collectAsState() = composeCollectAsState()

val ViewModel.viewModelScope get() = lifecycleViewModelScope

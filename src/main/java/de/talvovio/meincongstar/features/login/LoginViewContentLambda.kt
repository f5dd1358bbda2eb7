package de.talvovio.meincongstar.features.login

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.f
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Updater
import androidx.compose.runtime.b
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.c
import androidx.compose.ui.focus.i
import androidx.compose.ui.focus.j
import androidx.compose.ui.node.ComposeUiNode
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.BottomSheet
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import obfuscated.ColorDefaults
import obfuscated.ComposableLambdas
import obfuscated.ComposeErrors
import obfuscated.Defaults
import obfuscated.LoginUiState
import unnamed.ComponentFactory

/**
 * Root content of the login screen. It calls FixSoftInputMode, then emits one Box node holding
 * LoginMainContent and the BottomSheet bound to sheetState.
 */
internal class LoginViewContentLambda(
    private val sheetState: TalvovioBottomSheetState,
    private val uiState: LoginUiState,
    private val onEvent: Function1<LoginAction, Unit>,
    private val userNameInputFocusRequester: i,
    private val passwordInputFocusRequester: i,
    private val loginButtonFocusRequester: i,
    private val passwordForgottenButtonFocusRequester: i,
    private val optionMenuButtonFocusRequester: i,
    private val bottomSheetFocusRequester: i,
    private val scope: CoroutineScope
) : Function2<b, Int, Unit> {

    override fun invoke(composer: b, flags: Int) {
        // Skip when nothing changed and the composer allows skipping
        if ((flags and 0x0000000b) == 0x00000002 && composer.r()) {
            composer.u()
        } else {
            // Runs outside the Box node, so it is called on every pass that is not skipped.
            de.talvovio.meincongstar.features.login.FixSoftInputMode(
                sheetState,
                composer,
                TalvovioBottomSheetState.changedMask
            )
            // Fields are read into locals once, so everything emitted below uses the values of
            // this pass.
            val state = uiState
            val eventHandler = onEvent
            val userNameRequester = userNameInputFocusRequester
            val passwordRequester = passwordInputFocusRequester
            val loginButtonRequester = loginButtonFocusRequester
            val passwordForgottenRequester = passwordForgottenButtonFocusRequester
            val optionMenuRequester = optionMenuButtonFocusRequester
            val bottomSheetRequester = bottomSheetFocusRequester
            val bottomSheetState = sheetState
            val coroutineScope = scope
            val modifier = c.a_4
            val measurePolicy = BoxKt.e(Alignment.TopStart, false)
            val compositeKeyHash = composer.E()
            val localMap = composer.x()
            val materialized = ComposedModifierKt.c(composer, modifier)
            val constructor = ComposeUiNode.Companion.b
            // Emits the Box layout node that hosts the main content and the bottom sheet
            if (composer.s() is Applier<*>) {
                composer.q()
                if (composer.l()) {
                    composer.D(constructor)
                } else {
                    composer.z()
                }
                Updater.b(composer, measurePolicy, ComposeUiNode.Companion.f)
                Updater.b(composer, localMap, ComposeUiNode.Companion.e)
                val setCompositeKeyHash = ComposeUiNode.Companion.i
                // The key hash is written when composer.l() is true or composer.f() returns a
                // different value, so an equal hash is not rewritten.
                if (composer.l() || composer.f() != compositeKeyHash) {
                    ComponentFactory.setCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                }
                Updater.b(composer, materialized, ComposeUiNode.Companion.c)
                val boxScope = f.a_4
                // Main content is emitted before BottomSheet inside the same node.
                de.talvovio.meincongstar.features.login.LoginMainContent(
                    state,
                    eventHandler,
                    userNameRequester,
                    passwordRequester,
                    loginButtonRequester,
                    passwordForgottenRequester,
                    optionMenuRequester,
                    composer,
                    8
                )
                val backgroundColor: Long
                // The navigation menu page uses the menu background. Every other page uses the
                // sheet background.
                if (state.bottomSheet.page == BottomSheetPage.NAVIGATION_MENU) {
                    backgroundColor = Defaults.menuBackground
                } else {
                    backgroundColor = ColorDefaults.sheetBackground
                }
                val sheetModifier = j.a(modifier, bottomSheetRequester)
                val contentColor = ColorDefaults.sheetContentColor
                // LoginBottomSheetHideAction is rebuilt only when changed is true or
                // rememberedValue equals b.a.b. Otherwise the stored instance is reused across
                // passes.
                composer.K(-769939040)
                val changed = composer.J(eventHandler)
                val rememberedValue = composer.f()
                var onDismiss = rememberedValue
                if (changed || rememberedValue == b.a.b) {
                    onDismiss = LoginBottomSheetHideAction(eventHandler)
                    composer.C(onDismiss)
                }
                @Suppress("UNCHECKED_CAST")
                val onDismissAction = onDismiss as Function0<Unit>
                composer.B()
                // BottomSheet receives the cached dismiss action and a sheet body built from this
                // pass's state, handler, sheet state and scope.
                BottomSheet(
                    bottomSheetState,
                    onDismissAction,
                    sheetModifier,
                    backgroundColor,
                    contentColor,
                    null,
                    ComposableLambdas.create(
                        -533214763,
                        LoginBottomSheetLambda(state, eventHandler, bottomSheetState, coroutineScope),
                        composer
                    ),
                    composer,
                    TalvovioBottomSheetState.changedMask or 0x00180000,
                    0x00000020
                )
                // Stays inside the Applier branch so it runs only after composer.q() ran.
                composer.I()
            } else {
                // Reached only when composer.s() is not an Applier. The throw ends the branch even
                // if invalidApplier returns.
                ComposeErrors.invalidApplier()
                throw NullPointerException()
            }
        }
    }
}

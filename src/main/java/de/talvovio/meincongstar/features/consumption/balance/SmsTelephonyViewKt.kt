/*
 * Shows the SMS and telephony consumption cards, each through a stateful composable that reads a
 * view model and a stateless overload that only draws. The stateful version gets its view model
 * from the current BaseScreen. It uses fixed sample data in Selection mode and otherwise collects
 * live card data. It also collects the skeleton flag, builds an optional click action and calls
 * initialize on ON_CREATE. The stateless overload wraps a large or small card, chosen by component
 * id, in a SkeletonLayout. Both card kinds share NavigateToDetailsIcon as the arrow that leads to
 * details.
 */
package de.talvovio.meincongstar.features.consumption.balance

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent as LifecycleEventEffect
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardEvent
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardLarge
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardSmall
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardType
import de.talvovio.penny.R

import obfuscated.CardContentData
import obfuscated.CardTextStyles
import obfuscated.ClickAction
import obfuscated.FairTheme
import obfuscated.DisplayOptions
import obfuscated.SelectionMode
import obfuscated.SmsConsumptionViewModel
import obfuscated.SmsTelephonyCardData
import obfuscated.TelephonyConsumptionViewModel

@Composable
 fun SmsView(
    displayOptions: DisplayOptions,
    testTagSuffix: String,
) {
    // The cast throws ClassCastException if the composition local holds a screen that is not a
    // BaseScreen, so this view must be hosted by one.
    val screen = LocalScreen.current as BaseScreen
    val smsConsumptionViewModel by screen.viewModels<SmsConsumptionViewModel>()
    // In Selection mode the card shows fixed values (66 formatted, 0.66 of the bar) instead of
    // live data. The view model is still obtained and its skeleton flag is still collected below.
    val smsCardData = if (displayOptions.displayMode == SelectionMode.Selection) {
        SmsTelephonyCardData(
            type = SmsTelephonyCardType.SMS,
            title = stringResource(id = R.string.consumption_sms_title),
            subtitle = stringResource(R.string.consumption_sms_remaining_description_value, 100),
            content = CardContentData(
                volumeLeftFormatted = "66", titleFragment = stringResource(id = R.string.consumption_sms_title), normalisedLeft = 0.66f
            ),
            textStyles = CardTextStyles(FairTheme.typography.valueText, FairTheme.typography.unitText),
        )
    } else {
        // This value is null until the view model publishes data, and a null hides the card unless
        // the skeleton is showing.
        smsConsumptionViewModel.cardData.collectAsStateWithLifecycle().value
    }
    val showSmsCardSkeleton = smsConsumptionViewModel.isSkeletonVisible.collectAsStateWithLifecycle().value

    // Comparing with true treats missing card data as not clickable.
    val hasDetails = smsCardData?.isClickable == true

    // A caller-supplied onClick always wins. Otherwise a details action with an arrow icon is
    // built only for clickable data, and null means the card gets no action.
    val onNavigate = displayOptions.onClick ?: if (hasDetails) {
        ClickAction(
            icon = {
                NavigateToDetailsIcon(
                    type = SmsTelephonyCardType.SMS,
                    testTagSuffix = testTagSuffix,
                )
            },
            contentDescriptionRes = R.string.consumption_sms_navigate_to_details_content_description,
            onClick = { smsConsumptionViewModel.onEvent(SmsTelephonyCardEvent.OnCardClicked(SmsTelephonyCardType.SMS)) }
        )
    } else {
        null
    }

    // Initialization is tied to the ON_CREATE lifecycle event rather than to recomposition.
    LifecycleEventEffect(Lifecycle.Event.ON_CREATE) {
        smsConsumptionViewModel.initialize()
    }

    SmsView(
        state = smsCardData,
        displayOptions = displayOptions,
        showSmsCardSkeleton = showSmsCardSkeleton,
        onSmsClick = onNavigate,
    )
}

/**
 * The default onSmsClick is a ClickAction with an empty icon and no handler, not null, so callers
 * that omit it pass a non-null action.
 */
@Composable
 fun SmsView(
    state: SmsTelephonyCardData?,
    displayOptions: DisplayOptions,
    showSmsCardSkeleton: Boolean = false,
    onSmsClick: ClickAction? = ClickAction(icon = {}, contentDescriptionRes = null, onClick = null),
) {
    // Nothing is drawn when there is neither data nor a loading state. With null state and the
    // skeleton on, SkeletonLayout gets isLoading true and isVisible false. With data and the
    // skeleton off, it gets false and true.
    if (state != null || showSmsCardSkeleton) {
        // Only the exact id "smsLarge" selects the large card, and any other id falls back to the
        // small card.
        SkeletonLayout(
            isLoading = showSmsCardSkeleton,
            isVisible = state != null,
            modifier = displayOptions.modifier,
        ) { cardModifier ->
            when (displayOptions.componentId) {
                "smsLarge" -> SmsTelephonyCardLarge(
                    data = state,
                    modifier = cardModifier,
                    onClick = onSmsClick,
                )

                else -> SmsTelephonyCardSmall(
                    data = state,
                    modifier = cardModifier,
                    onClick = onSmsClick,
                )
            }
        }
    }
}

@Composable
 fun TelephonyView(
    displayOptions: DisplayOptions,
    testTagSuffix: String,
) {
    val screen = LocalScreen.current as BaseScreen
    val telephonyConsumptionViewModel by screen.viewModels<TelephonyConsumptionViewModel>()
    // This mirrors the SMS preview, except that the content fragment uses the telephony volume
    // unit string rather than the title.
    val telephonyCardData = if (displayOptions.displayMode == SelectionMode.Selection) {
        SmsTelephonyCardData(
            type = SmsTelephonyCardType.TELEPHONY,
            title = stringResource(id = R.string.consumption_telephony_title),
            subtitle = stringResource(R.string.consumption_telephony_remaining_description_value, 100),
            content = CardContentData(
                volumeLeftFormatted = "66",
                titleFragment = stringResource(id = R.string.consumption_telephony_volume_unit),
                normalisedLeft = 0.66f
            ),
            textStyles = CardTextStyles(FairTheme.typography.valueText, FairTheme.typography.unitText),
        )
    } else {
        telephonyConsumptionViewModel.cardData.collectAsStateWithLifecycle().value
    }
    val showTelephonyCardSkeleton = telephonyConsumptionViewModel.isSkeletonVisible.collectAsStateWithLifecycle().value

    val hasDetails = telephonyCardData?.isClickable == true

    // The same precedence applies as for SMS: the caller's onClick first, then a details action
    // only for clickable data, else null.
    val onNavigate = displayOptions.onClick ?: if (hasDetails) {
        ClickAction(
            icon = {
                NavigateToDetailsIcon(
                    type = SmsTelephonyCardType.TELEPHONY,
                    testTagSuffix = testTagSuffix,
                )
            },
            contentDescriptionRes = R.string.consumption_telephony_navigate_to_details_content_description,
            onClick = {
                telephonyConsumptionViewModel.onEvent(
                    SmsTelephonyCardEvent.OnCardClicked(SmsTelephonyCardType.TELEPHONY)
                )
            }
        )
    } else {
        null
    }

    // As with SMS, initialize runs on ON_CREATE rather than on each recomposition.
    LifecycleEventEffect(Lifecycle.Event.ON_CREATE) {
        telephonyConsumptionViewModel.initialize()
    }

    TelephonyView(
        state = telephonyCardData,
        displayOptions = displayOptions,
        showTelephonyCardSkeleton = showTelephonyCardSkeleton,
        onTelephonyClick = onNavigate,
    )
}

/**
 * The default onTelephonyClick is a non-null ClickAction with an empty icon and no handler.
 */
@Composable
 fun TelephonyView(
    state: SmsTelephonyCardData?,
    displayOptions: DisplayOptions,
    showTelephonyCardSkeleton: Boolean = false,
    onTelephonyClick: ClickAction? = ClickAction(icon = {}, contentDescriptionRes = null, onClick = null),
) {
    if (state != null || showTelephonyCardSkeleton) {
        // Only the exact id "telephonyLarge" picks the large card, and every other id, "smsLarge"
        // included, gives the small one.
        SkeletonLayout(
            isLoading = showTelephonyCardSkeleton,
            isVisible = state != null,
            modifier = displayOptions.modifier,
        ) { cardModifier ->
            when (displayOptions.componentId) {
                "telephonyLarge" -> SmsTelephonyCardLarge(
                    data = state,
                    modifier = cardModifier,
                    onClick = onTelephonyClick,
                )

                else -> SmsTelephonyCardSmall(
                    data = state,
                    modifier = cardModifier,
                    onClick = onTelephonyClick,
                )
            }
        }
    }
}

/**
 * Draws a tinted right-arrow image with medium padding. Its test tag is built from the lowercased
 * enum name, so SMS with suffix "home" gives "sms card header icon home". The image itself has a
 * null contentDescription.
 */
@Composable
fun NavigateToDetailsIcon(
    type: SmsTelephonyCardType,
    testTagSuffix: String,
) {
    Image(
        painter = painterResource(id = R.drawable.ic_fair_arrow_right),
        contentDescription = null,
        colorFilter = ColorFilter.tint(FairTheme.colors.iconTint),
        modifier = Modifier.testTag("${type.name.lowercase()} card header icon $testTagSuffix")
            .padding(FairTheme.dimensions.medium),
    )
}

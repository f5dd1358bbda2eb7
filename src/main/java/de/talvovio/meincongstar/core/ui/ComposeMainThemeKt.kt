/*
 * Defines the app's Compose look: shared text-style pieces, a four-weight font family and sizes,
 * and MainTheme, which wraps content in MaterialTheme with colors from resources and a typography
 * built from those pieces. Every default typography slot pairs defaultPlatformStyle with
 * defaultSpacing, so font padding is off and line height is centered without trimming throughout.
 * MainTheme also installs a fresh ClickDebouncer and a black ripple for its subtree, so content
 * must be composed inside it to see them. Of the Typography extensions, only toolbarTextStyle
 * reads its receiver; the subtitle and title styles are built from fixed values.
 */
package de.talvovio.meincongstar.core.ui

import androidx.compose.foundation.LocalIndication
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import obfuscated.ClickDebouncer
import obfuscated.FairTheme
import obfuscated.DebugFlags
import androidx.compose.ui.text.PlatformTextStyle

/**
 * This default is used only when no provider sits above the reader. MainTheme provides its own
 * instance, so composables inside it share that one instead.
 */
val LocalDebouncer = staticCompositionLocalOf { ClickDebouncer() }

/**
 * Turns off Android's extra font padding so text height follows the line height alone. Every
 * TextStyle built in this file uses it.
 */
val defaultPlatformStyle = PlatformTextStyle(includeFontPadding = false)

/**
 * Centers the glyphs within the line height and trims nothing at the top or bottom. For example,
 * h3's 37 sp line height around 32 sp text splits the extra 5 sp evenly above and below.
 */
val defaultSpacing = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None)

/**
 * Every entry gets Font's default style and is chosen by the weight given here.
 */
val defaultFontFamily = FontFamily(
    Font(de.talvovio.penny.R.font.light_font, FontWeight.Light),
    Font(de.talvovio.penny.R.font.normal_font, FontWeight.Normal),
    Font(de.talvovio.penny.R.font.bold_font, FontWeight.Bold),
    Font(de.talvovio.penny.R.font.extra_bold_font, FontWeight.ExtraBold),
)

val cornerRadiusLarge = 28.dp
/**
 * MainTheme passes Color.Black to ripple directly rather than this value, so changing this alone
 * leaves the ripple unchanged.
 */
val rippleColor = Color.Black

/**
 * Base stroke width; thinStrokeWidth below is initialized from it after it, so both are 1 dp.
 */
val strokeWidth = 1.dp

val accentColor = Color(4283585106L)

val thinStrokeWidth = strokeWidth

/**
 * Application wide theme.
 */
@Composable
fun MainTheme(
    colors: Colors = Colors(
        primary = colorResource(de.talvovio.penny.R.color.primary),
        primaryVariant = colorResource(de.talvovio.penny.R.color.primary_variant),
        onPrimary = colorResource(de.talvovio.penny.R.color.on_primary),
        secondary = colorResource(de.talvovio.penny.R.color.secondary),
        secondaryVariant = colorResource(de.talvovio.penny.R.color.secondary_variant),
        onSecondary = colorResource(de.talvovio.penny.R.color.on_secondary),
        background = colorResource(android.R.color.transparent),
        onBackground = colorResource(de.talvovio.penny.R.color.on_background),
        surface = colorResource(de.talvovio.penny.R.color.surface),
        onSurface = colorResource(de.talvovio.penny.R.color.on_surface),
        error = colorResource(de.talvovio.penny.R.color.background),
        onError = colorResource(de.talvovio.penny.R.color.error_color),
        isLight = true,
    ),
    typography: Typography = Typography(
        defaultFontFamily = defaultFontFamily,
        h1 = TextStyle(
            fontSize = 48.sp,
            fontWeight = FontWeight.ExtraBold,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        h2 = TextStyle(
            fontSize = 40.sp,
            fontWeight = FontWeight.ExtraBold,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        h3 = TextStyle(
            fontSize = 32.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 37.sp,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        h4 = TextStyle(
            fontSize = 28.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 33.5.sp,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        h5 = TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 30.sp,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        h6 = TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 26.5.sp,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        subtitle1 = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        subtitle2 = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        body1 = TextStyle(
            fontSize = 16.sp,
            lineHeight = 22.sp,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        body2 = TextStyle(
            fontSize = 14.sp,
            textGeometricTransform = TextGeometricTransform(skewX = -0.01f),
            lineHeight = 20.sp,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
        button = TextStyle(
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            platformStyle = defaultPlatformStyle,
            lineHeightStyle = defaultSpacing,
        ),
    ),
    shapes: Shapes = MaterialTheme.shapes,
    content: @Composable () -> Unit,
) {
    // The arguments map by position to colors, typography and shapes. The shapes default is read
    // from the enclosing MaterialTheme, or Material's defaults if there is none, before this call
    // replaces the theme.
    MaterialTheme(colors, typography, shapes) {
        // ClickDebouncer() is not remembered, so each recomposition of MainTheme hands descendants
        // a new instance. Because LocalDebouncer is a static local, that change recomposes the
        // whole content below.
        CompositionLocalProvider(
            LocalDebouncer provides ClickDebouncer(),
            LocalIndication provides ripple(color = Color.Black),
            content = content,
        )
    }
}

/**
 * Applies the toolbar weight to the typography's base style.
 *
 * @return A text style applied with all the styles options provided and defaulted.
 */
@Composable
fun Typography.toolbarTextStyle(): TextStyle =
    this.body2.copy(fontWeight = FontWeight.Bold)

/**
 * Subtitle text.
 *
 * @return A text style applied with all the styles options provided and defaulted.
 */
@Composable
fun Typography.subtitleTextStyle(): TextStyle = TextStyle(
    fontWeight = FontWeight.Light,
    fontSize = 12.sp,
    lineHeight = 18.sp,
    fontFamily = defaultFontFamily,
    platformStyle = defaultPlatformStyle,
    lineHeightStyle = defaultSpacing,
)

/**
 * What title text should look like
 *
 * @return A text style applied with all the styles options provided and defaulted.
 */
fun Typography.titleTextStyle(): TextStyle = TextStyle(
    fontWeight = FontWeight.ExtraBold,
    fontSize = 16.sp,
    lineHeight = 20.sp,
    fontFamily = defaultFontFamily,
    platformStyle = defaultPlatformStyle,
    lineHeightStyle = defaultSpacing,
)

/**
 * Chooses one of two fixed colors depending on what DebugFlags.isEnabled() returns at the time of
 * the call.
 */
@Composable
fun debugOverlayColor(): Color =
    if (DebugFlags.isEnabled()) Color(4288190616L) else Color(4278190080L)

/** The small note under a control, e.g. why a choice is not offered. */
val FairTheme.Typography.noteText: TextStyle get() = footnoteLarge

/*
 * Holds the screens' design tokens as one object whose nested classes each group one kind of
 * token. Every group is built once, when FairTheme is first read, and callers read plain vals from
 * it. Colour roles draw their values from the private Palette, so many role names share one value.
 * Text styles come from a private style helper that sets the common font family, platform style
 * and line-height style. Several properties are second names for the same instance rather than
 * copies.
 */
package obfuscated

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.talvovio.meincongstar.core.ui.defaultFontFamily
import de.talvovio.meincongstar.core.ui.defaultPlatformStyle
import de.talvovio.meincongstar.core.ui.defaultSpacing
import de.talvovio.penny.R

/**
 * The design tokens of the current app's screens: colours, type styles, spacings, sizes and
 * corner radii. The app has one light theme, so the tokens are fixed values that also serve code
 * outside composition (e.g. the notification bar's icon colours).
 */
object FairTheme {
    /**
     * Each group is instantiated here once; the nested classes hold no state beyond their fixed
     * vals.
     */
    val colors = Colors()
    val typography = Typography()
    val spacing = Spacing()
    val dimensions = Dimensions()
    val shapes = Shapes()
    /**
     * The same Shapes instance as shapes, so either name reads identical values.
     */
    val corners = shapes
    /** The size tokens under the name the product change's skeleton uses. */
    val values = dimensions
    val elevation = Elevation()
    val images = Images()
    /**
     * The Spacing, Dimensions and Shapes groups reuse some names with different values. For
     * example, spacing.cornerRadius is 16.dp and dimensions.cornerRadius is 8.dp, so the group a
     * caller reads from matters.
     */
    val buttonDimensions = ButtonDimensions()

    /** The palette the colour tokens are taken from. */
    private object Palette {
        // Because Palette is private, outside code reaches these values only through the roles in
        // Colors. Changing one entry moves every role built on it: blue alone feeds primary,
        // accent, link, highlight, selectedBorder, checkmark and the button colours.
        val white = Color(0xFFFFFFFF)
        val black = Color(0xFF000000)
        val ink = Color(0xFF1A1A1A)
        val inkSoft = Color(0xFF5C5C5C)
        val grey = Color(0xFF8C8C8C)
        val greyLight = Color(0xFFD6D6D6)
        val greyLighter = Color(0xFFF2F2F2)
        val night = Color(0xFF262626)
        val blue = Color(0xFF1B4F9C)
        val blueLight = Color(0xFFE3ECF8)
        val blueDisabled = Color(0xFFB9C6DA)
        // Feeds both error and TextError.
        val red = Color(0xFFC62828)
        val green = Color(0xFF2E7D32)
        // These two serve the notification icons, which sit on the dark night background.
        val greenOnDark = Color(0xFF7BD88F)
        val redOnDark = Color(0xFFFF8A80)
    }

    /**
     * Role names grouped by use. Many roles have equal values but are separate vals, so a role can
     * be changed without touching its neighbours.
     */
    class Colors {
        val white = Palette.white
        val toolbarTitle = Palette.white
        val black = Palette.black
        val primary = Palette.blue
        /**
         * Same value as primary; FairToolbarColors.standard reads this role.
         */
        val primary80 = Palette.blue
        val OnPrimary = Palette.blue
        val PrimaryOnPrimary = Palette.blue
        val OnSoftPrimary = Palette.ink
        val accent = Palette.blue
        val link = Palette.blue
        val textOnInteractive = Palette.blue

        val background = Palette.white
        val onBackground = Palette.ink
        val backgroundCanvas = Palette.greyLighter
        val backgroundEmphasis = Palette.blueLight
        val backgroundInverted = Palette.night
        val surface = Palette.white
        val cardBackground = Palette.white
        /**
         * An ARGB literal whose alpha byte is below FF, so this black is translucent.
         */
        val scrim = Color(0x99000000)

        val text = Palette.ink
        val textColor = Palette.ink
        val textDefault = Palette.ink
        val textPrimary = Palette.ink
        val textSecondary = Palette.inkSoft
        val titleText = Palette.ink
        val priceText = Palette.ink
        val tariffText = Palette.ink
        val activeText = Palette.ink
        val activeTitle = Palette.ink
        /**
         * inactiveText and inactiveTitle use grey, while inactive below uses the lighter
         * greyLight.
         */
        val inactiveText = Palette.grey
        val diagramBar = Palette.blue
        val highlight = Palette.blue
        val inactiveTitle = Palette.grey
        /** An element that is not the current one, e.g. a pager's other dots. */
        val inactive = Palette.greyLight
        val foregroundActive = Palette.ink
        val foregroundInactive = Palette.grey
        val selectedColor = Palette.blue
        val unselectedColor = Palette.inkSoft
        /** Tab icons and labels on the dark bottom bar. */
        val navigationSelected = Palette.white
        val navigationUnselected = Palette.grey
        /** Placeholder of content that is loading. */
        val skeleton = Palette.greyLight
        /**
         * Same value as backgroundCanvas.
         */
        val whiteDark = Palette.greyLighter
        val bodyText = Palette.ink
        val acceptanceText = Palette.inkSoft
        val priceBackground = Palette.blueLight
        val greyDark100 = Palette.ink
        val greyAlpha100 = Palette.inkSoft
        /**
         * ink's colour with a lower alpha byte; greyAlpha below uses 0x99, which is more opaque
         * than the 0x33 here.
         */
        val greyAlpha20 = Color(0x331A1A1A)
        val greyDark = Palette.inkSoft
        val greyAlpha = Color(0x991A1A1A)

        val icon = Palette.ink
        val iconColor = Palette.ink
        val iconTint = Palette.ink

        val border = Palette.greyLight
        val borderNeutral = Palette.greyLight
        val divider = Palette.greyLight
        /** The shadow of a lifted card. */
        val shadow = Color(0x40000000)

        val error = Palette.red
        /** Option boxes and the total price of the product change configurator. */
        val selectedBorder = Palette.blue
        val unselectedBorder = Palette.greyLight
        val checkmark = Palette.blue
        val selectedText = Palette.ink
        val unselectedText = Palette.inkSoft
        val primaryText = Palette.ink
        val uni100 = Palette.greyLighter
        val success = Palette.green
        val TextError = Palette.red
        val TextSuccess = Palette.green

        val msisdnBackground = Palette.blueLight
        val msisdnText = Palette.blue

        val sheetBackground = Palette.white
        val sheetDragger = Palette.greyLight

        /**
         * night also backs backgroundInverted and both system bars, so these surfaces match.
         */
        val notificationBackground = Palette.night
        val notificationText = Palette.white
        val dragger = Palette.grey
        val notificationSuccessIcon = Palette.greenOnDark
        val notificationErrorIcon = Palette.redOnDark

        val statusBarColor = Palette.night
        val navigationBarColor = Palette.night

        /**
         * Each button style has background, text and icon roles, plus a border for the outline
         * styles, each with a disabled twin. The filled style changes only its background when
         * disabled, from blue to blueDisabled, while its text and icon stay white.
         */
        val buttonFilledBackground = Palette.blue
        val buttonFilledBackgroundDisabled = Palette.blueDisabled
        val buttonFilledText = Palette.white
        val buttonFilledTextDisabled = Palette.white
        val buttonFilledIcon = Palette.white
        val buttonFilledIconDisabled = Palette.white
        val buttonTonalBackground = Palette.blueLight
        val buttonTonalBackgroundDisabled = Palette.greyLighter
        val buttonTonalText = Palette.blue
        val buttonTonalTextDisabled = Palette.grey
        val buttonTonalIcon = Palette.blue
        val buttonTonalIconDisabled = Palette.grey
        /**
         * The outline styles have transparent backgrounds, so their border and text carry the
         * look; a disabled primary outline greys its border, text and icon to blueDisabled.
         */
        val buttonOutlinePrimaryBackground = Color.Transparent
        val buttonOutlinePrimaryBackgroundDisabled = Color.Transparent
        val buttonOutlinePrimaryBorder = Palette.blue
        val buttonOutlinePrimaryBorderDisabled = Palette.blueDisabled
        val buttonOutlinePrimaryText = Palette.blue
        val buttonOutlinePrimaryTextDisabled = Palette.blueDisabled
        val buttonOutlinePrimaryIcon = Palette.blue
        val buttonOutlinePrimaryIconDisabled = Palette.blueDisabled
        val buttonOutlineSecondaryBackground = Color.Transparent
        val buttonOutlineSecondaryBackgroundDisabled = Color.Transparent
        val buttonOutlineSecondaryBorder = Palette.ink
        val buttonOutlineSecondaryBorderDisabled = Palette.greyLight
        val buttonOutlineSecondaryText = Palette.ink
        val buttonOutlineSecondaryTextDisabled = Palette.grey
        val buttonOutlineSecondaryIcon = Palette.ink
        val buttonOutlineSecondaryIconDisabled = Palette.grey

        /**
         * Bundles the three colours a progress dialog needs, so a caller passes them as one value.
         */
        val progressDialog = ProgressDialogColors(
            background = Palette.white,
            indicator = Palette.blue,
            text = Palette.ink,
        )
    }

    data class ProgressDialogColors(val background: Color, val indicator: Color, val text: Color)

    class Typography {
        /**
         * Sizes and line heights are given in sp, for example style(24, ExtraBold, 30.0) yields
         * 24.sp text on a 30.sp line. A null lineHeight leaves it TextUnit.Unspecified instead of
         * setting a value.
         */
        private fun style(size: Int, weight: FontWeight = FontWeight.Normal, lineHeight: Double? = null) =
            TextStyle(
                fontFamily = defaultFontFamily,
                fontSize = size.sp,
                fontWeight = weight,
                lineHeight = lineHeight?.sp ?: androidx.compose.ui.unit.TextUnit.Unspecified,
                platformStyle = defaultPlatformStyle,
                lineHeightStyle = defaultSpacing,
            )

        val headline = style(24, FontWeight.ExtraBold, 30.0)
        /** A large figure, e.g. a tariff's data volume. */
        val display = style(28, FontWeight.ExtraBold)
        val title = style(20, FontWeight.ExtraBold, 26.0)
        /**
         * titleStyle, titleText and modal are the same TextStyle instance as title.
         */
        val titleStyle = title
        val titleText = title
        val modal = title
        val headingSmall = style(18, FontWeight.ExtraBold, 24.0)
        val titleSmall = style(16, FontWeight.Bold, 22.0)
        val cardTitleStyle = titleSmall
        val toolbarTitle = style(16, FontWeight.Bold, 22.0)
        val toolbarSubtitle = style(12, FontWeight.Normal, 16.0)
        val subtitle = style(14, FontWeight.Bold, 20.0)
        val subtitleStyle = subtitle
        val sectionTitle = subtitle
        val body = style(16, FontWeight.Normal, 22.0)
        val bodyStyle = body
        val rowStyle = body
        val bodyMedium = style(14, FontWeight.Normal, 20.0)
        val bodySmall = style(12, FontWeight.Normal, 18.0)
        val sm = bodySmall
        val caption = style(12, FontWeight.Normal, 16.0)
        val hint = style(12, FontWeight.Normal, 16.0)
        val label = style(12, FontWeight.Bold, 16.0)
        val tabLabel = style(11, FontWeight.Normal, 14.0)
        val tabLabelSelected = style(11, FontWeight.Bold, 14.0)
        val tabSelected = tabLabelSelected
        val tabUnselected = tabLabel
        val headlineStyle = headline
        val titleTextStyle = title
        val bodyBold = style(16, FontWeight.Bold, 22.0)
        /**
         * Same size and weight as display but a separately built style, so the two can diverge.
         */
        val valueText = style(28, FontWeight.ExtraBold)
        val unitText = style(14, FontWeight.Bold)
        /**
         * Same values as headingSmall and headlineSmall, each built on its own.
         */
        val modal5 = style(18, FontWeight.ExtraBold, 24.0)
        val sm2 = style(14, FontWeight.Bold, 20.0)
        val notificationMessage = style(14, FontWeight.Bold, 20.0)
        val button = style(16, FontWeight.Bold, 20.0)
        val buttonPrimary = button
        val buttonSecondary = style(16, FontWeight.Normal, 20.0)
        val primaryButton = button
        val buttonLarge = button
        val buttonMedium = style(14, FontWeight.Bold, 18.0)
        val msisdn = style(16, FontWeight.Bold, 22.0)
        /**
         * msisdn sets no colour; this copy adds white and keeps every other attribute.
         */
        val msisdnDark = msisdn.copy(color = Palette.white)
        val tariff = style(16, FontWeight.Bold, 22.0)
        val tariffDark = tariff.copy(color = Palette.white)
        /**
         * The integer, fraction and currency scales step down together: 40/20/20 at large,
         * 28/14/14 at medium and 20/11/11 at small. Fraction and currency share sizes and differ
         * in weight.
         */
        val integerLarge = style(40, FontWeight.ExtraBold)
        val integerMedium = style(28, FontWeight.ExtraBold)
        val integerSmall = style(20, FontWeight.ExtraBold)
        /** A digit of a code entry. */
        val number = style(24, FontWeight.Bold, 30.0)
        val fractionLarge = style(20, FontWeight.ExtraBold)
        val fractionMedium = style(14, FontWeight.ExtraBold)
        val fractionSmall = style(11, FontWeight.ExtraBold)
        val currencyLarge = style(20, FontWeight.Bold)
        val currencyMedium = style(14, FontWeight.Bold)
        val currencySmall = style(11, FontWeight.Bold)
        /**
         * Footnote sizes 14, 12 and 10 set no line height.
         */
        val footnoteLarge = style(14, FontWeight.Normal)
        val footnoteMedium = style(12, FontWeight.Normal)
        val footnoteSmall = style(10, FontWeight.Normal)
        /** Styles of the product change configurator. */
        val displayLarge = style(40, FontWeight.ExtraBold)
        val headlineSmall = style(18, FontWeight.ExtraBold, 24.0)
        val titleLarge = style(20, FontWeight.ExtraBold, 26.0)
        val titleMedium = style(16, FontWeight.Bold, 22.0)
        val bodyLarge = style(16, FontWeight.Normal, 22.0)
        val labelSmall = style(12, FontWeight.Normal, 16.0)
        val linkLarge = style(16, FontWeight.Bold, 22.0)
        val priceViewTotalPriceTitle = style(16, FontWeight.Bold, 22.0)

        /** The label of a text input: on the input line (start) and floated above it (end). */
        val labelStyles = LabelStyles(start = body, end = style(12, FontWeight.Bold, 16.0))
    }

    /**
     * A data class, so two LabelStyles with equal styles compare equal.
     */
    data class LabelStyles(val start: TextStyle, val end: TextStyle)

    /**
     * Several scales overlap here. m, medium, paddingMedium, contentPadding and spacer16 are all
     * 16.dp, but each is its own val, so changing one leaves the others.
     */
    class Spacing {
        /** The steps of the tariff selection's spacing scale. */
        val space1: Dp = 4.dp
        val space2: Dp = 8.dp
        val space3: Dp = 12.dp
        val space4: Dp = 16.dp
        val space5: Dp = 20.dp
        val space6: Dp = 24.dp
        /** A tariff page's padding. */
        val horizontalPadding: Dp = 16.dp
        val topPadding: Dp = 16.dp
        /**
         * This scale runs 2, 4, 8, 12, 16, 24, 32, 40 and 48 dp.
         */
        val xxxs: Dp = 2.dp
        val xxs: Dp = 4.dp
        val xs: Dp = 8.dp
        val s: Dp = 12.dp
        val m: Dp = 16.dp
        val l: Dp = 24.dp
        val xl: Dp = 32.dp
        val xxl: Dp = 40.dp
        val xxxl: Dp = 48.dp

        /**
         * extraSmall and small are both 8.dp, so this scale has one step fewer than its names
         * suggest.
         */
        val tiny: Dp = 4.dp
        val extraSmall: Dp = 8.dp
        val small: Dp = 8.dp
        val medium: Dp = 16.dp
        val large: Dp = 24.dp
        val extraLarge: Dp = 32.dp

        val paddingSmall: Dp = 8.dp
        val paddingMedium: Dp = 16.dp
        val contentPadding: Dp = 16.dp
        val dialogPadding: Dp = 24.dp
        val buttonPadding: Dp = 16.dp
        val buttonTopPadding: Dp = 24.dp
        val buttonBottomPadding: Dp = 16.dp
        val sheetTopPadding: Dp = 8.dp
        val horizontalScreenPadding: Dp = 16.dp
        val verticalScreenPadding: Dp = 24.dp
        val cardPadding: Dp = 16.dp
        val tabVertical: Dp = 12.dp
        val sectionSpacing: Dp = 24.dp
        val sectionGap: Dp = 24.dp
        val itemSpacing: Dp = 8.dp
        val itemGap: Dp = 8.dp
        val textSpacing: Dp = 4.dp
        val hintSpacing: Dp = 4.dp
        val bulletSpacing: Dp = 8.dp
        val horizontalGap: Dp = 4.dp
        val iconSpacing: Dp = 8.dp
        val iconTextSpacing: Dp = 8.dp
        val iconSpacerMiddle: Dp = 8.dp
        val iconSize: Dp = 24.dp
        val dividerHeight: Dp = 1.dp
        /**
         * A corner radius filed under spacing, at 16.dp.
         */
        val cornerRadius: Dp = 16.dp
        val draggerPadding: Dp = 4.dp
        /** The dashboard's sheet of cards to add: space above its title, its padding, and between the cards. */
        val headerSpacing: Dp = 24.dp
        val sheetPadding: Dp = 16.dp
        val gridSpacing: Dp = 8.dp
        /** Spacings of the product change configurator. */
        val xSmall: Dp = 4.dp
        val smallMedium: Dp = 12.dp
        val xLarge: Dp = 32.dp
        val xxLarge: Dp = 40.dp
        val xxxLarge: Dp = 48.dp
        val spacer16: Dp = 16.dp
        val spacer24: Dp = 24.dp
        val spacerLarge: Dp = 32.dp
        val cardCornerRadius: Dp = 16.dp
    }

    /**
     * Sizes and extra spacings; values such as spacingM and m repeat numbers from Spacing without
     * referring to them.
     */
    class Dimensions {
        val small: Dp = 8.dp
        val xxs: Dp = 4.dp
        val s: Dp = 12.dp
        val m: Dp = 16.dp
        val xl: Dp = 32.dp
        val gap: Dp = 8.dp
        val spacing: Dp = 8.dp
        val smallSpacing: Dp = 4.dp
        val spacingXSmall: Dp = 4.dp
        val spacingSmall: Dp = 8.dp
        val spacingMedium: Dp = 16.dp
        val spacingLarge: Dp = 24.dp
        val spacingXxs: Dp = 4.dp
        val spacingXs: Dp = 8.dp
        val spacingS: Dp = 12.dp
        val spacingM: Dp = 16.dp
        val spacingL: Dp = 24.dp
        val textSpacing: Dp = 4.dp
        val horizontalSpacing: Dp = 16.dp
        val verticalSpacing: Dp = 16.dp
        val contentSpacing: Dp = 12.dp
        val iconSize: Dp = 24.dp
        /** Height of a price on a card, and of the bills card's month bars. */
        val priceHeight: Dp = 40.dp
        val diagramHeight: Dp = 56.dp
        val touchPadding: Dp = 12.dp
        val buttonHeight: Dp = 48.dp
        /**
         * 8.dp, half of Spacing.cornerRadius and Shapes.cornerRadius.
         */
        val cornerRadius: Dp = 8.dp
        val radiusSmall: Dp = 4.dp
        val radiusLarge: Dp = 16.dp
        /** Sizes of the product change configurator's skeleton. */
        val xs: Dp = 8.dp
        val md: Dp = 16.dp
        val lg: Dp = 24.dp
        val xxl: Dp = 40.dp
        val radiusSm: Dp = 4.dp
        val radiusXl: Dp = 24.dp
        val msisdnCornerRadius: Dp = 8.dp
        val labelHeight: Dp = 24.dp
        /**
         * The only sp value in this group, since it sizes text rather than layout.
         */
        val labelTextSize: TextUnit = 12.sp
        val logoHeight: Dp = 48.dp
        val logoHeightDark: Dp = 40.dp
        val logoPaddingTop: Dp = 32.dp
        val tariffPaddingStart: Dp = 16.dp
        val notificationMinHeight: Dp = 56.dp
        val shadowBlurRadius: Dp = 8.dp
        val draggerSpacing: Dp = 8.dp
        val draggerBottomPadding: Dp = 8.dp
        val draggerWidth: Dp = 40.dp
        val draggerHeight: Dp = 4.dp
        /** Height of a card's placeholder while it loads. */
        val skeletonHeight: Dp = 96.dp
        val borderWidth: Dp = 1.dp
        val medium: Dp = 16.dp
        val smallPadding: Dp = 8.dp
        val cardPadding: Dp = 16.dp
        val iconPadding: Dp = 8.dp
        // skeletons of the product change
        val topSpacing: Dp = 16.dp
        val horizontalPadding: Dp = 16.dp
        val itemSpacing: Dp = 16.dp
        val extraItemHeight: Dp = 56.dp
        val altCornerRadius: Dp = 16.dp
        val sectionSpacing: Dp = 24.dp
        /**
         * 8.dp, smaller than the other row-related sizes here.
         */
        val rowHeight: Dp = 8.dp
    }

    /**
     * Radii are kept as Dp, and defaultShape is built from card. defaultShape must stay below
     * card, since it reads card while the class is constructed.
     */
    class Shapes {
        val cornerRadius: Dp = 16.dp
        val card: Dp = 16.dp
        val cardCollapsed: Dp = 16.dp
        val dialog: Dp = 16.dp
        val cardRadius: Dp = 16.dp
        /**
         * card is 16.dp, so this is a RoundedCornerShape with 16.dp on every corner.
         */
        val defaultShape = RoundedCornerShape(card)
    }

    class Elevation {
        /**
         * The toolbar's single elevation value.
         */
        val toolbar: Dp = 4.dp
    }

    class Images {
        /**
         * A drawable resource id, not a loaded image; callers resolve it themselves.
         */
        val logo: Int = R.drawable.talvovio_product_logo
    }

    class ButtonDimensions {
        /**
         * Half of largeHeight (48 / 2 = 24), so a large button's ends are fully rounded.
         */
        val cornerRadius: Dp = 24.dp
        val mediumHeight: Dp = 40.dp
        val largeHeight: Dp = 48.dp
        /** The width of buttons side by side in a column that don't fill it. */
        val buttonWidth: Dp = 240.dp
        /**
         * Same 1.dp as Dimensions.borderWidth, kept as a separate value.
         */
        val borderWidth: Dp = 1.dp
    }
}

package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.l
import androidx.compose.foundation.layout.o
import androidx.compose.material.AndroidMenu_androidKt
import androidx.compose.material.IconKt
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.j
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import de.talvovio.meincongstar.core.ui.MainTheme
import obfuscated.Alignment
import obfuscated.Applier
import obfuscated.BorderKt
import obfuscated.ChangedFlags
import obfuscated.ComposableLambdas
import obfuscated.ComposeErrors
import obfuscated.ComposeUtils
import obfuscated.Density
import obfuscated.DropdownMenuScope
import obfuscated.LayoutCoordinates
import obfuscated.MutableState
import obfuscated.PaddingValuesImpl
import obfuscated.PainterResources
import obfuscated.ResourceColors
import obfuscated.RoundedCornerShapes
import obfuscated.RowScope
import obfuscated.Shapes
import obfuscated.Size
import obfuscated.SizeUtils
import obfuscated.TestTags
import obfuscated.ThemeAccessors
import unnamed.CompositeKeyHashes

/**
 * Renders the selected item with a rotating arrow, and on click opens a menu exactly as wide as
 * the row and with items as tall as the row.
 */
fun DropDown(items: List<String>, selectedItem: String, onItemClick: (Int) -> Unit, composer: Composer, changed: Int) {
    // Group keys are position identities for remembered values, so reordering these groups would
    // hand stored state to the wrong slot.
    val r = composer.startRestartGroup(-512687751)
    r.startReplaceableGroup(-2000340704)
    var expandedV = r.rememberedValue()
    val composerEmpty = Composer.Empty
    if (expandedV == composerEmpty) {
        // The menu starts closed, and this survives recomposition because it is remembered.
        expandedV = ComposeUtils.mutableStateOf(false)
        r.updateRememberedValue(expandedV)
    }
    val expanded = expandedV as MutableState<Boolean>
    r.endReplaceableGroup()
    r.startReplaceableGroup(-2000340650)
    var rowSizeV = r.rememberedValue()
    if (rowSizeV == composerEmpty) {
        // Before the first layout pass the size is zero, so the first frame's menu has width 0 and
        // item height 0.
        rowSizeV = ComposeUtils.mutableStateOf(Size(0L))
        r.updateRememberedValue(rowSizeV)
    }
    val rowSize = rowSizeV as MutableState<Size>
    r.endReplaceableGroup()
    val noItems = items.isEmpty()
    val density = LocalDensity
    // Pixels become dp by dividing by density, e.g. a 720 px wide row at density 2.0 gives a 360
    // dp menu.
    val rowSizeDp = (r.consume(density) as Density).toDp(rowSize.value.width)
    val rowSizeDp1 = (r.consume(density) as Density).toDp(rowSize.value.height)
    // The arrow animates between 0 and 180 degrees, so it points the other way while the menu is
    // open.
    val arrowAnimation = androidx.compose.animation.core.a.b(if (expanded.value) 180.0f else 0.0f, null, null, r, 0, 30)
    var fillWidth = o.a_4
    var pm = fillWidth
    pm = BorderKt.border(pm, 1, ThemeAccessors.getColors(r).surface(), j.a)
    r.startReplaceableGroup(-2000340183)
    var onMeasuredV = r.rememberedValue()
    if (onMeasuredV == composerEmpty) {
        // Runs after every layout of the row, so the menu follows the row's size when it changes.
        onMeasuredV = { layoutCoordinates: LayoutCoordinates ->
            val size = SizeUtils.size(layoutCoordinates.size)
            rowSize.value = Size(size)
            Unit
        }
        r.updateRememberedValue(onMeasuredV)
    }
    val onMeasured = onMeasuredV as (LayoutCoordinates) -> Unit
    r.endReplaceableGroup()
    val onMeasured1 = androidx.compose.ui.layout.o.a(pm, onMeasured)
    pm = androidx.compose.ui.platform.o.b(onMeasured1, "data consumption widget contract dropdown menu")

    val mePolicy = BoxKt.e(Alignment.topStart, false)
    val currentCompositeKeyHash = r.compositeKeyHash
    val localMap = r.currentCompositionLocalMap
    val materialize = ComposedModifierKt.c(r, pm)
    val factory = ComposeUiNode.Constructor
    val applier = r.applier
    if (applier is Applier) {
        r.startNode()
        if (r.inserting) {
            r.createNode(factory)
        } else {
            r.useNode()
        }
        Updater.b(r, mePolicy, ComposeUiNode.SetMeasurePolicy)
        Updater.b(r, localMap, ComposeUiNode.SetResolvedCompositionLocals)
        // The hash is rewritten only on first insertion or when it differs, which avoids a node
        // update on every recomposition.
        if (r.inserting || r.rememberedValue() != currentCompositeKeyHash) {
            CompositeKeyHashes.setCompositeKeyHashImpl(currentCompositeKeyHash, r, currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        Updater.b(r, materialize, ComposeUiNode.SetModifier)
        r.startReplaceableGroup(-1530612886)
        // Keyed on noItems, so the click action is rebuilt when the list goes from empty to filled
        // or back.
        val changed1 = r.changed(noItems)
        var clickableV = r.rememberedValue()
        if (changed1 || clickableV == composerEmpty) {
            // The menu can only be opened once there are items to show.
            clickableV = { expanded.value = !noItems; Unit }
            r.updateRememberedValue(clickableV)
        }
        val clickable = clickableV as () -> Unit
        r.endReplaceableGroup()
        val onClickModifier = ClickableKt.c(fillWidth, false, null, null, clickable, 7)
        // The horizontal arrangement differs between the empty state and the text-and-arrow state.
        val mePolicy3 = l.a(if (noItems) androidx.compose.foundation.layout.d.f else androidx.compose.foundation.layout.d.h, Alignment.centerVertically, r, 48)

        val currentCompositeKeyHash2 = r.compositeKeyHash
        val localMap2 = r.currentCompositionLocalMap
        val materialize2 = ComposedModifierKt.c(r, onClickModifier)
        if (applier is Applier) {
            r.startNode()
            if (r.inserting) {
                r.createNode(factory)
            } else {
                r.useNode()
            }
            Updater.b(r, mePolicy3, ComposeUiNode.SetMeasurePolicy)
            Updater.b(r, localMap2, ComposeUiNode.SetResolvedCompositionLocals)
            if (r.inserting || r.rememberedValue() != currentCompositeKeyHash2) {
                CompositeKeyHashes.setCompositeKeyHashImpl(currentCompositeKeyHash2, r, currentCompositeKeyHash2, ComposeUiNode.SetCompositeKeyHash)
            }
            Updater.b(r, materialize2, ComposeUiNode.SetModifier)

            // With no items, only a fixed-size element is shown, with no text or arrow.
            if (noItems) {
                r.startReplaceableGroup(1630372367)
                val k = o.k(PaddingKt.h(Modifier, 0.0f, 8.0f, 1), 20.0f)
                androidx.compose.material.g.a(2, 0, 390, 24, ThemeAccessors.getColors(r).onSurface(), 0L, r, k)
                r.endReplaceableGroup()
            } else {
                r.startReplaceableGroup(1630372676)
                val modifier = PaddingKt.h(PaddingKt.j(Modifier, 8.0f, 0.0f, 0.0f, 0.0f, 14), 0.0f, 8.0f, 1)
                val accessibleModifier = androidx.compose.ui.platform.o.b(modifier, "data consumption widget selected text")
                // Shifting changed right by 3 moves selectedItem's flag bits (mask 112) into the
                // first parameter slot (mask 14), so the text skips when selectedItem is
                // unchanged.
                TextKt.b(selectedItem, accessibleModifier, ThemeAccessors.getColors(r).surface(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, ThemeAccessors.getTypography(r).body1, r, (changed shr 3 and 14) or 0x30, 0, 65528)
                val arrowPadding = PaddingKt.j(Modifier, 0.0f, 0.0f, 8.0f, 0.0f, 11)
                val arrowPm = arrowPadding
                val arrowAngle = arrowAnimation.value
                val graphicsModifier = androidx.compose.ui.graphics.d.b(arrowPm, 0.0f, 0.0f, 0.0f, 0.0f, arrowAngle, null, false, 130815)
                IconKt.a(PainterResources.painterResource(de.talvovio.penny.R.drawable.ic_dropdown, r, 0), ComposeUtils.stringResource(de.talvovio.penny.R.string.dropdown_arrow, r), graphicsModifier, 0L, r, 8, 8)
                r.endReplaceableGroup()
            }
            r.endNode()
            val expandedState = expanded.value
            r.startReplaceableGroup(-1530611335)
            var onDismissV = r.rememberedValue()
            if (onDismissV == composerEmpty) {
                onDismissV = { expanded.value = false; Unit }
                r.updateRememberedValue(onDismissV)
            }
            val onDismiss = onDismissV as () -> Unit
            r.endReplaceableGroup()
            r.startReplaceableGroup(-1530611287)
            // Bits 7 to 9 (mask 896) describe onItemClick. A value of 256 in bits 7 and 8 means
            // the caller reported it changed. Otherwise, unless the bits mark it unchanged, it is
            // compared with the stored one.
            val onItemClickChanged = ((changed and 896) xor 384) > 256 && r.changed(onItemClick) || (changed and 384) == 256
            var onItemSelectedV = r.rememberedValue()
            if (onItemClickChanged || onItemSelectedV == composerEmpty) {
                // The menu closes after the callback, so picking an item always collapses it.
                onItemSelectedV = { index: Int ->
                    onItemClick(index)
                    expanded.value = false
                    Unit
                }
                r.updateRememberedValue(onItemSelectedV)
            }
            val onItemSelected = onItemSelectedV as (Int) -> Unit
            r.endReplaceableGroup()
            // Shifting left by 3 moves selectedItem's bits from mask 112 to mask 896, the slot
            // selectedItem has in DropDownMenu.
            DropDownMenu(expandedState, items, selectedItem, rowSizeDp, rowSizeDp1, onDismiss, onItemSelected, r, (changed shl 3) and 896 or 0x30040)
            r.endNode()
            val endRestartGroup = r.endRestartGroup()
            // No scope is returned when nothing read here can trigger recomposition, so there is
            // nothing to register.
            if (endRestartGroup == null) return
            endRestartGroup.updateScope = { composer2: Composer, changed2: Int ->
                DropDown(items, selectedItem, onItemClick, composer2, ChangedFlags.updateChangedFlags(changed or 1))
                Unit
            }
            return
        }
        ComposeErrors.invalidApplier()
        throw NullPointerException()
    }
    ComposeErrors.invalidApplier()
    throw NullPointerException()
}
/**
 * The width and itemHeight are in dp. Each item's height comes from itemHeight, so with the zero
 * size before the first layout, items have no height.
 */
fun DropDownMenu(expanded: Boolean, items: List<String>, selectedItem: String, width: Float, itemHeight: Float, onDismiss: () -> Unit, onItemClick: (Int) -> Unit, composer: Composer, changed: Int) {
    val r = composer.startRestartGroup(1863421152)
    val shapes = ThemeAccessors.getShapes(r)
    // Same theme shapes, but with square corners for the menu.
    val themeParams = Shapes(shapes.small, RoundedCornerShapes.roundedCornerShape(0), shapes.large)
    MainTheme(null, null, themeParams, ComposableLambdas.composableLambda(163120414, { r2: Composer, changed2: Int ->
        if ((changed2 and 11) != 2 || !r2.skipping) {
            val widthModifier = o.o(Modifier, width)
            var pm = widthModifier
            pm = BorderKt.border(pm, 1, ThemeAccessors.getColors(r2).surface(), j.a)
            var pm2 = pm
            val colorResource = ResourceColors.colorResource(de.talvovio.penny.R.color.widget_config_drop_down_background, r2)
            pm2 = androidx.compose.foundation.a.b(colorResource, pm2, j.a)
            val offset = ChangedFlags.dpOffset(0, -1)
            r2.startReplaceableGroup(1561264354)
            val changed3 = r2.changed(onDismiss)
            var onDismissRequest = r2.rememberedValue()
            // Keyed on onDismiss, so a new dismiss callback from the caller replaces the stored
            // one.
            if (changed3 || onDismissRequest == Composer.Empty) {
                onDismissRequest = { onDismiss() }
                r2.updateRememberedValue(onDismissRequest)
            }
            val dismissRequest = onDismissRequest as () -> Unit
            r2.endReplaceableGroup()
            AndroidMenu_androidKt.a(expanded, dismissRequest, pm2, offset, null, null, ComposableLambdas.composableLambda(78943185, { menuScope: DropdownMenuScope, r3: Composer, changed32: Int ->
                if ((changed32 and 81) != 16 || !r3.skipping) {
                    for ((index, item) in items.withIndex()) {
                        val testTag = o.c(androidx.compose.foundation.a.b(ThemeAccessors.getColors(r3).background(), Modifier, j.a), itemHeight)
                        val m = PaddingValuesImpl(0.0f, 0.0f, 0.0f, 0.0f)
                        r3.startReplaceableGroup(2065097128)
                        // Keyed on both the callback and the index, so each row reports its own
                        // position.
                        val changed4 = r3.changed(onItemClick) or r3.changed(index)
                        var clickable = r3.rememberedValue()
                        if (changed4 || clickable == Composer.Empty) {
                            clickable = { onItemClick(index) }
                            r3.updateRememberedValue(clickable)
                        }
                        val onClick = clickable as () -> Unit
                        r3.endReplaceableGroup()
                        // Tags carry the index, e.g. the third item is tagged "dropdown menu item
                        // 2".
                        val testTag1 = TestTags.indexedTestTag("dropdown menu item ", index, testTag)
                        val enabled = ComposableLambdas.composableLambda(-893647244, { rowScope: RowScope, r4: Composer, changed52: Int ->
                            if ((changed52 and 81) != 16 || !r4.skipping) {
                                val boxModifier = o.c
                                val measurePolicy = BoxKt.e(Alignment.centerStart, false)
                                val compositeKeyHash = r4.compositeKeyHash
                                val localMap = r4.currentCompositionLocalMap
                                val materialized = ComposedModifierKt.c(r4, boxModifier)
                                // Any applier other than the UI node applier makes composition
                                // fail here instead of building a node.
                                if (r4.applier !is Applier) {
                                    ComposeErrors.invalidApplier()
                                    throw NullPointerException()
                                }
                                r4.startNode()
                                if (r4.inserting) {
                                    r4.createNode(ComposeUiNode.Constructor)
                                } else {
                                    r4.useNode()
                                }
                                Updater.b(r4, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                                Updater.b(r4, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                                if (r4.inserting || r4.rememberedValue() != compositeKeyHash) {
                                    CompositeKeyHashes.setCompositeKeyHash(compositeKeyHash, r4, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                                }
                                Updater.b(r4, materialized, ComposeUiNode.SetModifier)
                                val modifier = PaddingKt.h(Modifier, 8.0f, 0.0f, 2)
                                val testTag2 = TestTags.indexedTestTag("dropdown menu item text ", index, modifier)
                                val textStyle = ThemeAccessors.getTypography(r4).body1
                                // Selection is matched by string equality, so every item equal to
                                // selectedItem gets the highlight colour, including duplicates.
                                val color = if (item == selectedItem) {
                                    r4.startReplaceableGroup(-1015079685)
                                    val selectedColor = ThemeAccessors.getColors(r4).primary()
                                    r4.endReplaceableGroup()
                                    selectedColor
                                } else {
                                    r4.startReplaceableGroup(-1015079585)
                                    val itemColor = ThemeAccessors.getColors(r4).surface()
                                    r4.endReplaceableGroup()
                                    itemColor
                                }
                                TextKt.b(item, testTag2, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyle, r4, 0, 0, 65528)
                                r4.endNode()
                            } else {
                                r4.skipToGroupEnd()
                            }
                            Unit
                        }, r3)
                        AndroidMenu_androidKt.b(onClick, testTag1, false, m, null, enabled, r3, 199680, 20)
                    }
                } else {
                    r3.skipToGroupEnd()
                }
                Unit
            }, r2), r2, 1575936, 48)
        } else {
            r2.skipToGroupEnd()
        }
        Unit
    }, r), r, 3072, 3)
    // Re-invokes with the same arguments, so a recomposition of the menu keeps the values from the
    // last call.
    val endRestartGroup = r.endRestartGroup() ?: return
    endRestartGroup.updateScope = { composer2: Composer, changed2: Int ->
        DropDownMenu(expanded, items, selectedItem, width, itemHeight, onDismiss, onItemClick, composer2, ChangedFlags.updateChangedFlags(changed or 1))
        Unit
    }
}

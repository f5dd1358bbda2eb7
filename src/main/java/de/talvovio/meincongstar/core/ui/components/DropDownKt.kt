/*
 * Renders a full-width bordered selector that shows a label and a rotating arrow, and opens a menu
 * of the given strings sized to match it. DropDown measures its own box after layout, converts
 * that pixel size to dp, and passes the width and height to DropDownMenu as plain floats. This
 * makes the menu as wide as the selector and each entry as tall as it. A menu click reports the
 * chosen index to the caller and then closes the menu, while a dismissal only closes it. No
 * selection is kept here: the caller supplies the label to show and highlight.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import de.talvovio.meincongstar.core.ui.MainTheme

@Composable
fun DropDown(items: List<String>, preSelectedItem: String, onItemClick: (Int) -> Unit) {
    // Open state of the menu, shared by the row click, the arrow rotation and both menu callbacks.
    val expanded = remember { mutableStateOf(false) }
    // Pixel size of the outer box, rewritten after each layout. On the first composition it is
    // Size.Zero, so the menu has zero width and item height until a measurement arrives and causes
    // recomposition.
    val rowSize = remember { mutableStateOf(Size.Zero) }
    val noItems = items.isEmpty()
    val density = LocalDensity.current
    // Pixels are divided by density: for example, 1080 px at density 3 gives 360 dp. The later
    // .value drops the Dp unit for DropDownMenu, which applies .dp again.
    val rowWidth = with(density) { rowSize.value.width.toDp() }
    val rowHeight = with(density) { rowSize.value.height.toDp() }
    // Animates between 0 and 180 degrees, so the arrow is flipped while the menu is open and eases
    // back when it closes.
    val arrowAngle by animateFloatAsState(if (expanded.value) 180f else 0f, label = "arrow")
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, MaterialTheme.colors.surface, RectangleShape)
            .onGloballyPositioned { rowSize.value = it.size.toSize() }
            .testTag("data consumption widget contract dropdown menu"),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            // The menu can only be opened once there are items to show.
            modifier = Modifier.fillMaxWidth().clickable { expanded.value = !noItems },
            horizontalArrangement = if (noItems) Arrangement.Center else Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (noItems) {
                // Empty placeholder with the same 8 dp vertical padding as the label plus a 20 dp
                // body, 36 dp in total, so an empty selector does not collapse to zero height.
                Box(Modifier.padding(vertical = 8.dp).height(20.dp))
            } else {
                Text(
                    text = preSelectedItem,
                    modifier = Modifier.padding(start = 8.dp).padding(vertical = 8.dp).testTag("data consumption widget selected text"),
                    color = MaterialTheme.colors.surface,
                    style = MaterialTheme.typography.body1,
                )
                Icon(
                    painter = painterResource(de.talvovio.penny.R.drawable.ic_dropdown),
                    contentDescription = stringResource(de.talvovio.penny.R.string.dropdown_arrow),
                    modifier = Modifier.padding(end = 8.dp).rotate(arrowAngle),
                )
            }
        }
        // Dismissal only closes the menu. An item click forwards its index first and then closes,
        // so the caller receives the choice in the same click that hides the menu.
        DropDownMenu(expanded.value, items, preSelectedItem, rowWidth.value, rowHeight.value, { expanded.value = false }) { index ->
            onItemClick(index)
            expanded.value = false
        }
    }
}

@Composable
fun DropDownMenu(expanded: Boolean, items: List<String>, selectedItem: String, width: Float, itemHeight: Float, onDismiss: () -> Unit, onItemClick: (Int) -> Unit) {
    val shapes = MaterialTheme.shapes
    // Same theme shapes, but with square corners for the menu.
    MainTheme(shapes = shapes.copy(medium = RoundedCornerShape(0))) {
        // The one-dp upward offset lays the menu's top border over the row's one-dp border instead
        // of drawing it below.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            modifier = Modifier
                .width(width.dp)
                .border(1.dp, MaterialTheme.colors.surface, RectangleShape)
                .background(colorResource(de.talvovio.penny.R.color.widget_config_drop_down_background)),
            offset = DpOffset(0.dp, (-1).dp),
        ) {
            // Each entry reports its position, not its text, so the caller maps the index back
            // into its own list.
            items.forEachIndexed { index, item ->
                DropdownMenuItem(
                    onClick = { onItemClick(index) },
                    modifier = Modifier.background(MaterialTheme.colors.background).height(itemHeight.dp).testTag("dropdown menu item $index"),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Box(contentAlignment = Alignment.CenterStart) {
                        // Highlighting compares text, so if several items equal selectedItem, all
                        // of them are drawn in the primary colour.
                        Text(
                            text = item,
                            modifier = Modifier.padding(horizontal = 8.dp).testTag("dropdown menu item text $index"),
                            color = if (item == selectedItem) MaterialTheme.colors.primary else MaterialTheme.colors.surface,
                            style = MaterialTheme.typography.body1,
                        )
                    }
                }
            }
        }
    }
}

/*
 * Wraps single Android framework calls from the view inspector, window insets and render node
 * APIs, all of which need API level 29 or later. Each map method registers one named property and
 * returns the int id that PropertyMapper assigns to it. maxWidth and textOff use the framework
 * attribute ids, and the other map methods take the id from the caller.
 */
package obfuscated;

import android.graphics.Insets;
import android.graphics.RenderNode;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

public final class PropertyMapperHelper {
    public static int mapMaxWidth(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("maxWidth", android.R.attr.maxWidth);
    }

    public static int mapTrackTintMode(PropertyMapper propertyMapper, int attributeId) {
        // Mapped as an object rather than an int, unlike the padding and inset properties.
        return propertyMapper.mapObject("trackTintMode", attributeId);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder copyInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void setHasOverlappingRendering(RenderNode renderNode) {
        // Always passes true, so this helper cannot turn overlapping rendering off.
        renderNode.setHasOverlappingRendering(true);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static int mapTextOff(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("textOff", android.R.attr.textOff);
    }

    public static int mapSwitchPadding(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("switchPadding", attributeId);
    }

    public static int mapContentInsetEnd(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("contentInsetEnd", attributeId);
    }

    public static int mapNavigationIcon(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("navigationIcon", attributeId);
    }
}

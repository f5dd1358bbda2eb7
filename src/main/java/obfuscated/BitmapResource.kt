/*
 * Wraps an Android Bitmap behind the WS interface. prepareToDraw, width and height pass straight
 * through to the bitmap, and byteCount reports a value chosen from the bitmap's config.
 */
package obfuscated

import android.graphics.Bitmap
import android.os.Build

class BitmapResource(val bitmap: Bitmap) : WS {

    override fun prepareToDraw() {
        bitmap.prepareToDraw()
    }

    override val byteCount: Int
        get() {
            val bitmap = bitmap
            val config = bitmap.config
            // Each known config maps to an ImageConfig constant. ARGB_4444, a null config and any
            // other config all yield 0.
            return if (config === Bitmap.Config.ALPHA_8) {
                ImageConfig.ALPHA_8
            } else if (config === Bitmap.Config.RGB_565) {
                ImageConfig.RGB_565
            } else if (config === Bitmap.Config.ARGB_4444) {
                0
            } else if (Build.VERSION.SDK_INT >= 26 && config === Bitmap.Config.RGBA_F16) {
                ImageConfig.RGBA_F16
            } else if (Build.VERSION.SDK_INT >= 26 && config === Bitmap.Config.HARDWARE) {
                ImageConfig.HARDWARE
            } else {
                0
            }
        }

    override val width: Int
        get() = bitmap.width

    override val height: Int
        get() = bitmap.height
}

/*
 * Turns a Compose outline into an Android platform Outline and a canvas clip. update records the
 * outline, alpha, size and whether clipping applies, and sets a dirty flag. draw and getOutline
 * each call updateCache first, which rebuilds the offset, size, corner radius, path and platform
 * outline only when that flag is set. Rectangles become plain clips, rounded rects that
 * RoundRectHelper.isSimple accepts become a single corner radius, and other shapes become a path,
 * which on API 28 and below must be convex.
 */
package obfuscated

import android.graphics.Outline
import android.os.Build
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Outline as ComposeOutline

class ClipOutlineHelper {

    /**
     * Last outline passed to update; equality against the new one decides whether a rebuild is
     * needed.
     */
    internal var outline: ComposeOutline? = null

    /**
     * True only when an outline exists and either clipping is requested or there is a positive
     * shadow elevation.
     */
    private var clipEnabled = false
    /**
     * Set back to true on each rebuild with a usable outline, and false when setPath rejects a
     * non-convex path; getOutline returns null while false.
     */
    private var canClip = true

    private var cannotClip = false

    /**
     * Non-zero only after a simple rounded outline, and then selects the rounded-rect branch of
     * draw.
     */
    private var cornerRadius = 0f
    /**
     * Reused across rebuilds for non-simple rounded outlines, so each rebuild resets it instead of
     * allocating.
     */
    private var cachedPath: Path? = null
    /**
     * Rounded rect and path last built by draw, reused while bounds and radius stay the same.
     */
    private var roundRectPath: Path? = null
    private var roundRect: RoundRect? = null

    private val platformOutline: Outline = Outline().apply {
        alpha = 1f
    }

    /**
     * Bounds used by draw; updateCache replaces the size given to update with the outline's own
     * width and height.
     */
    private var topLeft = Offset.Zero
    private var size = Size.Zero

    /**
     * Set only by setPath; when non-null, draw clips to it ahead of any radius or rect.
     */
    private var path: Path? = null

    private var dirty = false

    /**
     * Chooses the clip from the cached state: the path if one is set, else a rounded rect if a
     * radius is set, else the plain bounds.
     */
    fun draw(canvas: Canvas) {
        updateCache()
        val composePath = path
        if (composePath != null) {
            canvas.clipPath(composePath)
        } else if (cornerRadius > 0) {
            val roundedPath = roundRectPath
            val cachedRR = roundRect
            val targetRadius = cornerRadius
            val left = topLeft.x
            val top = topLeft.y
            val right = left + size.width
            val bottom = top + size.height
            // True when the cached path already holds a rect that isSimple accepts, with exactly
            // these bounds and this radius; e.g. bounds 0,0,100,50 with radius 8 twice in a row
            // reuse the path.
            val isCircle =
                roundedPath != null && cachedRR != null && RoundRectHelper.isSimple(cachedRR)
                        && cachedRR.left == left && cachedRR.top == top
                        && cachedRR.right == right && cachedRR.bottom == bottom
                        && cachedRR.topLeftCornerRadius.x == targetRadius
            val path = if (isCircle) {
                roundedPath!!
            } else {
                val rr = RoundRect(
                    left = left,
                    top = top,
                    right = right,
                    bottom = bottom,
                    topLeftCornerRadius = CornerRadius(targetRadius, targetRadius),
                    topRightCornerRadius = CornerRadius(targetRadius, targetRadius),
                    bottomRightCornerRadius = CornerRadius(targetRadius, targetRadius),
                    bottomLeftCornerRadius = CornerRadius(targetRadius, targetRadius)
                )
                // An existing path is cleared and refilled, so only the first rounded draw
                // allocates.
                val localRRPath = if (roundedPath == null) {
                    Path()
                } else {
                    roundedPath.apply { reset() }
                }
                localRRPath.addRoundRect(rr)

                // Remembered so the next draw with the same geometry skips rebuilding.
                roundRect = rr
                roundRectPath = localRRPath
                localRRPath
            }
            canvas.clipPath(path)
        } else {
            // No path and no corner radius: clip to the outline bounds
            canvas.clipRect(
                left = topLeft.x,
                top = topLeft.y,
                right = topLeft.x + size.width,
                bottom = topLeft.y + size.height,
                clipOp = ClipOp.Intersect
            )
        }
    }

    /**
     * Rebuilds first so the returned outline reflects the latest update.
     */
    fun getOutline(): Outline? {
        updateCache()
        return if (clipEnabled && canClip) {
            platformOutline
        } else {
            null
        }
    }

    /**
     * Returns only whether the outline changed; alpha is applied at once without marking the cache
     * dirty.
     */
    fun update(
        outline: ComposeOutline?,
        alpha: Float,
        clip: Boolean,
        shadowElevation: Float,
        size: Size
    ): Boolean {
        platformOutline.alpha = alpha
        val outlineChanged = this.outline != outline
        if (outlineChanged) {
            this.outline = outline
            dirty = true
        }
        // A size change marks the cache dirty.
        if (this.size != size) {
            this.size = size
            dirty = true
        }

        // E.g. a non-null outline with clip false but shadowElevation 4 still enables clipping.
        val clipChanged = outline != null && (clip || shadowElevation > 0f)
        if (this.clipEnabled != clipChanged) {
            this.clipEnabled = clipChanged
            dirty = true
        }
        return outlineChanged
    }

    private fun updateCache() {
        // Derived state is reset before each rebuild, so a value from a previous outline type
        // never survives.
        if (dirty) {
            topLeft = Offset.Zero
            cornerRadius = 0f
            path = null
            dirty = false
            cannotClip = false

            val outline = outline
            val platformOutline = platformOutline
            // A null outline, disabled clipping or a zero width or height leave the platform
            // outline empty.
            if (outline != null && clipEnabled && size.width > 0 && size.height > 0) {
                canClip = true
                when (outline) {
                    is ComposeOutline.Rectangle -> {
                        val rect = outline.rect
                        this.topLeft = Offset(rect.left, rect.top)
                        this.size = Size(rect.width, rect.height)
                        // Platform coordinates are integers; e.g. left 10.4 becomes 10 and right
                        // 20.6 becomes 21.
                        platformOutline.setRect(
                            Math.round(rect.left),
                            Math.round(rect.top),
                            Math.round(rect.right),
                            Math.round(rect.bottom)
                        )
                    }
                    is ComposeOutline.Rounded -> {
                        val roundRect = outline.roundRect
                        // The top-left x radius stands for every corner only when isSimple accepts
                        // the rect; otherwise the full round rect goes into a path.
                        val radius = roundRect.topLeftCornerRadius.x
                        this.topLeft = Offset(roundRect.left, roundRect.top)
                        this.size = Size(roundRect.width, roundRect.height)
                        if (RoundRectHelper.isSimple(roundRect)) {
                            platformOutline.setRoundRect(
                                Math.round(roundRect.left),
                                Math.round(roundRect.top),
                                Math.round(roundRect.right),
                                Math.round(roundRect.bottom),
                                radius
                            )
                            cornerRadius = radius
                        } else {
                            val path = cachedPath ?: Path().also { cachedPath = it }
                            path.reset()
                            path.addRoundRect(roundRect)
                            setPath(path)
                        }
                    }
                    is ComposeOutline.Generic -> setPath(outline.path)
                }
            } else {
                platformOutline.setEmpty()
            }
        }
    }

    private fun setPath(path: Path) {
        // Up to API 28 the outline only accepts convex paths
        if (Build.VERSION.SDK_INT <= 28 && !path.isConvex) {
            canClip = false
            platformOutline.setEmpty()
            cannotClip = true
        } else {
            if (path is AndroidPath) {
                platformOutline.setConvexPath(path.internalPath)
                // On accepted paths, records whether the platform can clip to this outline.
                cannotClip = !platformOutline.canClip()
            } else {
                // Only paths backed by android.graphics.Path can be handed to the platform
                // outline.
                throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
            }
        }
        this.path = path
    }
}

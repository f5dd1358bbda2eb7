package de.talvovio.meincongstar.features.options.mixer;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.InverseBindingListener;

import de.talvovio.penny.R;
import de.talvovio.meincongstar.features.options.mixer.BarsState.SnapMarker;
import de.talvovio.meincongstar.shared.util.ViewUtils;
import de.talvovio.meincongstar.shared.util.DrawableUtils;

import java.util.Calendar;
import java.util.List;

/**
 * A view that shows a seek bar with fixed "snapping" points, given by a list of markers.
 * <p>
 * The markers are equally spaced along the width of the seek bar and their labels are drawn
 * below it. When the user lets go of the thumb, the seek bar snaps to the nearest marker.
 * <p>
 * An {@link OnMarkerSelectedListener} can be used to get notified about the selected marker.
 * Calls to {@link #setSelectedIndex(Integer)} don't notify any listeners.
 */
public class SnapSeekBar extends LinearLayout {

    /**
     * An interface to be implemented by listeners if they want to be informed about selection
     * changes.
     */
    public interface OnMarkerSelectedListener {
        /**
         * Called with the selected marker and its index.
         */
        void onMarkerSelected(SnapMarker marker, int selectedIndex);
    }

    /**
     * A {@link SeekBar} that snaps to the nearest marker when the user lets go of the thumb.
     *
     * <p>
     * The default touch handling of {@link SeekBar#onTouchEvent(MotionEvent)} is run in
     * indeterminate mode while the own progress animations are used.
     */
    private class ProgressSeekBar extends AppCompatSeekBar
            implements SeekBar.OnSeekBarChangeListener {

        /**
         * Serves both as the duration of the touch-down animation and as the long-press threshold
         * in milliseconds.
         */
        private final int shortAnimDuration;

        /** The progress value before the current touch event. */
        private int currentProgress;
        /**
         * The progress value calculated by {@link #progressFromTouch} for the current touch
         * event.
         */
        private int targetProgress;
        /** The animator that moves the progress between two values. */
        private ObjectAnimator progressAnimator;

        /**
         * The last time (as return by getTimeInMillis()) in milliseconds when a touch down event
         * was received.
         */
        private long touchDownTime = Long.MAX_VALUE;

        ProgressSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            shortAnimDuration =
                    getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Listens to itself so that the end of a default drag snaps to the nearest marker.
            setOnSeekBarChangeListener(this);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            snapToNearest(currentProgress, targetProgress);
        }

        /**
         * Handles the touch events of the enabled seek bar.
         *
         * <p>A touch down starts a short animation to the touched progress. A move is passed on
         * directly, with a running animation cancelled, if it happens after a long press or
         * changes the progress by less than 10. Any other action ends the touch and snaps to the
         * nearest marker. Otherwise the default handling runs in indeterminate mode.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            // If disabled, use the default implementation.
            if (!isEnabled()) {
                return super.onTouchEvent(event);
            }

            // Both values are read before the switch, so currentProgress is the progress before
            // this event and targetProgress the one under the finger.
            targetProgress = progressFromTouch(event);
            currentProgress = getProgress();
            // getAction() is compared unmasked; any action not listed, including UP and CANCEL,
            // takes the default branch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Touch down moves the progress to the touched point over shortAnimDuration
                    // instead of jumping.
                    animateToTarget(shortAnimDuration);
                    touchDownTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int progressDelta = Math.abs(targetProgress - currentProgress);
                    // Example with max 100: a move from 40 to 45 is dragged directly, while a jump
                    // from 40 to 60 within shortAnimDuration of the touch down goes on to the
                    // indeterminate-mode call below.
                    if (isLongPress() || progressDelta < 10) {
                        if (isProgressAnimating()) {
                            progressAnimator.cancel();
                        }
                        return super.onTouchEvent(event);
                    }
                    break;
                default:
                    // Reset the time for the new touch event.
                    touchDownTime = Long.MAX_VALUE;
                    // Snap to the nearest marker.
                    snapToNearest(currentProgress, targetProgress);
                    break;
            }
            // Call the super handler in indeterminate mode.
            setIndeterminate(true);
            // Indeterminate mode is switched off again right after, so only the default touch
            // handling runs in it.
            boolean ret = super.onTouchEvent(event);
            setIndeterminate(false);
            return ret;
        }

        /**
         * Animates from `currentProgress` to `targetProgress` within `duration` milliseconds.
         */
        private void animateToTarget(int duration) {
            animateProgress(currentProgress, targetProgress, duration);
        }

        /**
         * Animates the progress from `from` to `to` within `duration` milliseconds. A running
         * animation is cancelled first.
         */
        private void animateProgress(int from, int to, int duration) {
            if (isProgressAnimating()) {
                progressAnimator.cancel();
            }
            // Animates the outer seekBar field, which refers to this instance once the SnapSeekBar
            // constructor has assigned it; the "progress" property goes through setProgress(int).
            progressAnimator = ObjectAnimator.ofInt(seekBar, "progress", from, to);
            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        }

        private boolean isProgressAnimating() {
            return progressAnimator != null && progressAnimator.isRunning();
        }

        private boolean isLongPress() {
            // Before any touch down the difference is negative, because touchDownTime is
            // Long.MAX_VALUE.
            return Calendar.getInstance().getTimeInMillis() - touchDownTime > shortAnimDuration;
        }

        /** Converts the x position of the touch event to a progress value between 0 and the maximum. */
        private int progressFromTouch(MotionEvent event) {
            int x = Math.round(event.getX());
            int width = getWidth();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            float scale;
            // Touches in the padding clamp to 0 or the maximum. Example: width 500, padding 20 on
            // both sides, x 260 and max 100 give 240 / 460 = 0.52, so progress 52.
            if (x < paddingLeft) {
                scale = 0.0f;
            } else if (x > (width - paddingRight)) {
                scale = 1.0f;
            } else {
                scale =
                        (float) (x - paddingLeft)
                                / (float) (width - paddingLeft - paddingRight);
            }
            return Math.round(scale * getMax());
        }
    }

    /**
     * A view used to render the names of the markers under the corresponding marker.
     */
    class MarkerLabelView extends AppCompatTextView {

        private final Rect textBounds = new Rect();
        private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MarkerLabelView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Interpolate the marker label positions.
            if (markers == null || markers.size() == 1) {
                return;
            }
            // Example: canvas width 340, padding 20 on each side and 4 markers give 300 / 3 = 100,
            // so labels center on x = 20, 120, 220 and 320.
            float markerSpacing =
                    (canvas.getWidth() - (getPaddingLeft() + getPaddingRight()))
                            / ((float) markers.size() - 1);
            int x = getPaddingLeft();
            // The baseline sits 5 px above the bottom padding.
            int y = canvas.getHeight() - getPaddingBottom() - 5;
            // Set padding to 2 dp to allow right aligning the labels.
            float padding = ViewUtils.dpToPx(this, 2f);

            for (SnapMarker marker : SnapSeekBar.this.markers) {
                // Render the string.
                String text = marker.getLabel();
                this.labelPaint.getTextBounds(text, 0, text.length(), textBounds);
                float xOffset = x - textBounds.width() / 2f;
                // Make sure the label text doesn't go out of bounds at the right.
                xOffset = Math.min(xOffset, (canvas.getWidth() - textBounds.width() - padding));
                canvas.drawText(text, xOffset, y, labelPaint);
                // x is an int, so the compound assignment drops the fraction of markerSpacing on
                // every step.
                x += markerSpacing;
            }
        }

        @Override
        public void setAlpha(float alpha) {
            super.setAlpha(alpha);
            // Maps 0..1 to the paint's 0..255 range, e.g. 0.8 becomes 204.
            labelPaint.setAlpha((int) (alpha * 255));
            invalidate();
        }

        @Override
        public void setTextColor(int color) {
            super.setTextColor(color);
            labelPaint.setColor(color);
            invalidate();
        }

        @Override
        public void setTextSize(float size) {
            // Paint#setTextSize uses pixels, so the text view uses the pixel unit as well.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            labelPaint.setTextSize(size);
            invalidate();
        }

    }

    /** The progress distance between two neighbouring markers. */
    int markerSpacing;
    /** The intrinsic width of the thumb. */
    private int thumbWidth;
    /** The intrinsic height of the thumb. **/
    int thumbHeight;

    /**
     * The main color applied to the drawables. Nothing is laid out while it is 0.
     */
    int mainColor = 0;

    /** The current state of the seek bar. If it is disabled, alpha values will be changed. */
    private boolean enabled = true;

    /** Alpha values of the markers and the labels while the seek bar is disabled. */
    private final float disabledAlpha;
    private final float disabledLabelAlpha;

    /**
     * The background of the seek bar track. The main color {@link #mainColor} is always applied
     * to it.
     */
    Drawable backgroundDrawable;
    /**
     * The drawable of the seek bar, that represents the progress. The color will be changed if
     * the view is enabled or not.
     */
    Drawable trackDrawable;
    /** The color of the labels and marks. */
    int labelColor;

    /**
     * The drawable of a single thumb, that represents the progress. The color will be changed if
     * the view is enabled or not.
     */
    Drawable thumbDrawable;
    /** A drawable that is clipped to the progress given by the seek bar. */
    Drawable progressDrawable;
    /** A drawable for the marks at the marker positions. */
    MarkerDrawable markerDrawable;

    /** The layered drawable used as progressDrawable of the seek bar. */
    private LayerDrawable progressLayers;

    /** The view that renders the marker labels. */
    MarkerLabelView labelView;
    /** The actual progress bar, placed in a linear layout above the labels. */
    ProgressSeekBar seekBar;

    /** The vertical inset of the track drawables. */
    float trackInset;
    /** The stroke width of a single marker. */
    float markerStrokeWidth;

    /**
     * The list of all markers.
     */
    private List<SnapMarker> markers;

    private OnMarkerSelectedListener changeListener;

    /** The last selected index. */
    private int selectedIndex;

    public SnapSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnapSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        this.labelView = new MarkerLabelView(context, attrs, defStyle);
        this.seekBar = new ProgressSeekBar(context, attrs, defStyle);

        TypedArray ta = context
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.SnapSeekBar, defStyle, 0);
        try {
            // Attribute indices of the styleable: 5 track drawable, 1 label color, 6 track inset,
            // 0 label font size, 4 mark stroke width, 2 disabled alpha.
            this.trackDrawable = ta.getDrawable(5);
            this.labelColor = ta.getColor(1, Color.WHITE);
            // The getDimension defaults here and below are raw pixels: 20 px inset, 18 px text and
            // 4 px stroke.
            this.trackInset = ta.getDimension(6, 20);
            this.labelView.setTextSize(
                    ta.getDimensionPixelSize(0, 18));
            this.markerStrokeWidth = ta.getDimension(4, 4);
            this.disabledAlpha = ta.getFloat(2, 0.6f);
            this.disabledLabelAlpha = ta.getFloat(2, 0.8f);

            // Default track background; setProgressBackground replaces it.
            this.backgroundDrawable = DrawableUtils.getDrawable(getContext(), 2131231064);
        } finally {
            ta.recycle();
        }

        this.labelView.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.seekBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Only the labels are added here; refreshLayout adds the seek bar once thumb, markers and
        // main color are set.
        addView(labelView);

    }

    /**
     * Distributes the marker positions equally along the width of the view, starting at the
     * center of the thumb.
     */
    private void layoutMarkers() {
        if (markers == null) {
            return;
        }
        int markerCount = markers.size();
        // An empty list leaves all marker positions untouched.
        if (markerCount == 0) {
            return;
        }
        int width = getWidth();
        // Integer division. Example: width 400, thumb 40, no padding and 5 markers give 360 / 4 =
        // 90, so markers sit at x = 20, 110, 200, 290 and 380.
        int markerIndicatorSpacing =
                (width - thumbWidth - getPaddingLeft() - getPaddingRight())
                        / (markerCount == 1 ? 1 : (markerCount - 1));

        int y = getHeight() / 2;
        int x = getPaddingLeft() + thumbWidth / 2;

        for (SnapMarker marker : this.markers) {
            marker.getPosition().set(new Point(x, y));
            x += markerIndicatorSpacing;
        }

    }

    /**
     * Applies the current color settings to all layers based on the main color and the enabled
     * state.
     *
     * <p>
     * If the seek bar is enabled, the main color will be used for all elements. If it is disabled,
     * gray will be used instead and the main color will only be used for the background of this
     * seek bar.
     */
    private void applyColors() {
        // Disabled content turns gray while the background keeps the main color.
        int contentColor = enabled ? mainColor : Color.GRAY;
        // The main color will only be applied to the background layer.
        DrawableUtils.tint(backgroundDrawable, mainColor);

        DrawableUtils.tint(trackDrawable, contentColor);
        DrawableUtils.tint(progressDrawable, contentColor);
        if (thumbDrawable != null) {
            DrawableUtils.tint(thumbDrawable, contentColor);
        }
    }

    /**
     * Assembles the layered progress drawable of the seek bar from the background, the clipped
     * track and the markers and applies the thumb.
     *
     * <p>
     * Finally it calls {@link #refreshLayout()}
     */
    private void rebuildProgressDrawable() {
        // Nothing is assembled until both a thumb and a background exist; the constructor supplies
        // a default background, so in practice setThumb must have been called.
        if (thumbDrawable == null || backgroundDrawable == null) {
            return;
        }

        thumbWidth = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight();

        labelView.setPadding(thumbWidth / 2, 0, thumbWidth / 2, 0);
        labelView.setTextColor(labelColor);

        markerDrawable = new MarkerDrawable(thumbWidth / 2f, markerStrokeWidth);
        markerDrawable.setMarkerColor(labelColor);

        // Remove the seek bar padding to use its complete width.
        seekBar.setPadding(0, 0, 0, 0);

        // The actual "bar" heights will be calculated based on the height of the thumb.
        backgroundDrawable.setBounds(0, (int) trackInset, 0, thumbHeight - (int) trackInset * 2);
        trackDrawable.setBounds(0, (int) trackInset, 0, thumbHeight - (int) trackInset * 2);

        seekBar.setThumb(thumbDrawable);
        seekBar.setThumbOffset(0);

        // The clip follows the drawable level, which the seek bar derives from its progress, so
        // the track shows from the start up to the thumb.
        progressDrawable = new ClipDrawable(trackDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        // Layer order is drawing order: background at the bottom, markers on top.
        progressLayers =
                new LayerDrawable(
                        new Drawable[] {
                                backgroundDrawable,
                                progressDrawable,
                                markerDrawable
                        });
        seekBar.setProgressDrawable(progressLayers);

        refreshLayout();
    }


    /** A binding function to enable data binding from java. */
    public static void bindChangeListener(SnapSeekBar seekBar, final InverseBindingListener onChange) {
        if (onChange == null) {
            seekBar.setChangeListener(null);
        } else {
            // Only notifying selections reach data binding; setSelectedIndex selects strictly and
            // fires nothing, so values set from binding do not trigger onChange.
            seekBar.setChangeListener((marker, newIdx) -> onChange.onChange());
        }
    }

    /**
     * Selects the marker nearest to the target progress and animates the seek bar to it,
     * starting at the current progress.
     */
    private void snapToNearest(int currentProgress, int targetProgress) {
        // Prevent any update routines to be called, if the seekbar backing data is null
        if (markers == null) {
            return;
        }

        // Find the first marker whose range of half a marker spacing contains the target progress.
        int halfMarkerSpacing = markerSpacing / 2;
        int newIdx = 0;
        while (newIdx < markers.size()) {
            if (targetProgress <= halfMarkerSpacing) {
                break;
            }
            ++newIdx;
            halfMarkerSpacing += markerSpacing;
        }

        // Animate to the new marker and notify the listener.
        selectMarker(newIdx, currentProgress, true, false);
    }

    /** Makes the seek bar consistent with the current {@link MarkerDrawable}. */
    private void refreshLayout() {
        // All three are needed: progressLayers exists only after setThumb, and a main color of 0
        // counts as unset.
        if (progressLayers == null
                || markers == null
                || mainColor == 0) {
            return;
        }

        // Update the number of marks.
        markerDrawable.setMarkerCount(markers.size());

        // Progress distance between two neighbouring markers.
        this.markerSpacing =
                Math.round(((float) seekBar.getMax()) / (markers.size() - 1));
        // Lay out the marker positions.
        layoutMarkers();
        labelView.invalidate();

        if (enabled) {
            markerDrawable.setAlpha(255);
            labelView.setAlpha(1);
        } else {
            markerDrawable.setAlpha((int) (disabledAlpha * 255));
            labelView.setAlpha(disabledLabelAlpha);
        }

        applyColors();

        // Put the seek bar above the labels.
        if (seekBar.getParent() == this) {
            removeView(seekBar);
        }
        addView(seekBar, 0);

    }

    /**
     * Moves the seek bar to the position of the marker with the given `markerIndex` index.
     * Depending on the `animated` flag and the enabled state, the move is animated starting at
     * `oldProgress`.
     *
     * @param markerIndex A value between 0 and markers.size() - 1.
     * @param oldProgress The explicit progress value the animation should start with.
     * @param animated Use an animation to scroll to the next marker.
     * @param strict True, if the listener should not be notified.
     */
    public void selectMarker(int markerIndex, int oldProgress, boolean animated, boolean strict) {

        // Store the selected index for later index/marker queries.
        this.selectedIndex = markerIndex;

        // Set the progress that belongs to the selected marker.
        if (enabled && animated) {
            // Disabled or unanimated selections jump straight to the marker's progress,
            // markerSpacing * markerIndex.
            seekBar.animateProgress(
                    oldProgress,
                    markerSpacing * markerIndex,
                    getResources().getInteger(android.R.integer.config_longAnimTime));
        } else {
            seekBar.setProgress(markerSpacing * markerIndex);
        }

        // strict suppresses the listener; markers must be non-null when it is notified.
        if (!strict && changeListener != null) {
            changeListener.onMarkerSelected(markers.get(markerIndex), markerIndex);
        }
    }

    public List<SnapMarker> getMarkers() {
        return markers;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onSizeChanged(final int width, final int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);

        refreshLayout();
    }

    public void setChangeListener(OnMarkerSelectedListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Skips the relayout when the state does not change.
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        seekBar.setEnabled(enabled);

        refreshLayout();
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        refreshLayout();
    }

    public void setMarkers(List<SnapMarker> markers) {
        // A null list is ignored and the previous markers stay; an empty list is accepted and lays
        // out no markers.
        if (markers == null) {
            return;
        }
        this.markers = markers;
        refreshLayout();
    }

    public void setProgressBackground(Integer progressDrawable) {
        // 0 is not a valid resource id, so it is ignored like null.
        if (progressDrawable == null || progressDrawable == 0) {
            return;
        }

        // mutate keeps tinting from affecting other drawables loaded from the same resource.
        backgroundDrawable = DrawableUtils.getDrawable(getContext(), progressDrawable).mutate();
        this.rebuildProgressDrawable();
    }

    public void setSelectedIndex(Integer selectedIndex) {
        // Integer is unboxed for the comparison; reselecting the current index does nothing.
        if (selectedIndex == null || selectedIndex == this.selectedIndex) {
            return;
        }
        // The animation always starts at progress 0 and, being strict, notifies no listener.
        selectMarker(selectedIndex, 0, true, true);
    }

    public void setThumb(Integer thumb) {
        if (thumb == null || thumb == 0) {
            return;
        }
        // Mutated for the same reason as the background.
        thumbDrawable = DrawableUtils.getDrawable(getContext(), thumb).mutate();
        rebuildProgressDrawable();
    }
}

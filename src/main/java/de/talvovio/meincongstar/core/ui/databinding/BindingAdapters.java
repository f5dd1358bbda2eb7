/*
 * Static data-binding adapter functions that push values into views. None of them keeps fields.
 * The only state carried from one call to the next lives on the views: the StyledLineSpans left on
 * a TextView's text, the BindingAdapter reused by setRecyclerItems, and the divider decoration it
 * adds once. Clicks routed through bindOnClick and the link spans of setTextWithExternalLinks are
 * both wrapped in OnClickDebounce.
 */
package de.talvovio.meincongstar.core.ui.databinding;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.talvovio.meincongstar.core.util.ComposeUtilKtKt;
import de.talvovio.meincongstar.core.util.KeyboardUtilKt;
import de.talvovio.penny.R;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.Flow;

import obfuscated.CenteredImageSpan;
import obfuscated.DrawableBindingAdapter;
import obfuscated.LinkAction;
import obfuscated.LinkCallback;
import obfuscated.LinkSpan;
import obfuscated.LinkSpanProcessor;
import de.talvovio.meincongstar.core.ui.databinding.StyledLineSpan;

public final class BindingAdapters {

    public BindingAdapters() {
    }

    /**
     * Sets text drawn with a StyledLineSpan over its whole length. When the shown text carries no
     * such span, the line height is raised to 1.31 times its current value. Otherwise the span's
     * stored height is reused, so repeated calls don't compound the factor.
     */
    public static void setHighlightedText(
            TextView textView,
            String text,
            int font
    ) {
        // Remove an earlier highlight and restore the smallest line height it stored
        CharSequence currentText = textView.getText();
        Spannable currentSpannable;
        if (currentText instanceof Spannable) {
            currentSpannable = (Spannable) currentText;
        } else {
            currentSpannable = null;
        }
        if (currentSpannable != null) {
            StyledLineSpan[] previousSpans = currentSpannable.getSpans(0, currentSpannable.length(), StyledLineSpan.class);
            if (previousSpans.length != 0) {
                if (previousSpans.length == 0) {
                    throw new NoSuchElementException();
                }
                // Each span stores the height from before the 1.31 increase, so restoring the
                // smallest one undoes it. For example, spans holding 40 and 36 restore 36.
                Integer minLineHeight = previousSpans[0].lineHeight;
                for (int i = 1; i < previousSpans.length; i++) {
                    Integer lineHeight = previousSpans[i].lineHeight;
                    if (minLineHeight.compareTo(lineHeight) > 0) {
                        minLineHeight = lineHeight;
                    }
                }
                TextViewCompat.setLineHeight(textView, minLineHeight.intValue());
                for (StyledLineSpan previousSpan : previousSpans) {
                    currentSpannable.removeSpan(previousSpan);
                }
            }
        }

        // Null text empties the view after the old spans and line height were already handled
        // above.
        if (text == null) {
            textView.setText((CharSequence) null);
        } else {
            CharSequence oldText = textView.getText();
            Spannable spannable = new SpannableStringBuilder((CharSequence)text);
            StyledLineSpan styledLineSpan = null;
            Spanned spanned;
            if (oldText instanceof Spanned) {
                spanned = (Spanned)oldText;
            } else {
                spanned = null;
            }

            if (spanned != null) {
                StyledLineSpan[] styledLineSpans = spanned.getSpans(0, oldText.length(), StyledLineSpan.class);
                if (styledLineSpans != null) {
                    styledLineSpan = kotlin.collections.ArraysKt.firstOrNull(styledLineSpans);
                }
            }

            StyledLineSpan oldSpan = styledLineSpan;
            int preferredLineHeight = textView.getLineHeight();
            if (oldSpan == null) {
                // With no earlier span, a 40px line height becomes (int)(40 × 1.31) = 52. The new
                // span stores 40.
                TextViewCompat.setLineHeight(
                        textView,
                        (int) (preferredLineHeight * 1.31)
                );
            } else {
                // If the new text equals the spanned text already shown, the method returns and
                // leaves the view untouched, padding included.
                if (Intrinsics.areEqual(text.toString(), oldText.toString())) {
                    return;
                }

                preferredLineHeight = oldSpan.lineHeight;
            }

            Object[] spansToRemove = spannable.getSpans(0, kotlin.text.StringsKt.getLastIndex(spannable), StyledLineSpan.class);
            if (spansToRemove == null) {
                spansToRemove = new StyledLineSpan[0];
            }

            for (int i = 0; i < spansToRemove.length; i++) {
                spannable.removeSpan(spansToRemove[i]);
            }

            // An empty string gets neither a span nor a padding change, but is still set on the
            // view below.
            if (spannable.length() > 0) {
                float factor = 1.0F;
                Resources res = textView.getResources();
                // A 1dp stroke width converted to pixels, for example 2.0 on a screen with density
                // 2.
                float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor, res.getDisplayMetrics());
                // The text color for the view's current drawable state, falling back to the list's
                // default color.
                int textColor = textView.getTextColors().getColorForState(textView.getDrawableState(), textView.getTextColors().getDefaultColor());
                spannable.setSpan(new StyledLineSpan(preferredLineHeight, textColor, font, strokeWidth), 0, spannable.length(), 18);
                // Horizontal padding of a quarter of the text size on each side, for example 10px
                // for 40px text. Top and bottom padding are kept.
                int padding = (int)(textView.getTextSize() * 0.25F);
                textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
            }

            // The SPANNABLE buffer type keeps the text as a Spannable, so a later call can find
            // and remove this span.
            textView.setText((CharSequence)spannable, TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * A null drawable leaves the ImageView as it was. A null or zero tint sets the drawable
     * unchanged; any other value sets the result of DrawableBindingAdapter.tint.
     */
    public static void setTintedImage(
            ImageView imageView,
            Drawable drawable,
            Integer tintColor
    ) {
        Drawable imageDrawable = drawable;
        if (drawable != null) {
            if (tintColor != null) {
                Drawable tinted = tintColor == 0 ? drawable : DrawableBindingAdapter.tint(drawable, tintColor);
                imageDrawable = tinted;
            }

            imageView.setImageDrawable(imageDrawable);
        }

    }

    /**
     * Acts only on Boolean.TRUE, and only when the view has a parent and
     * ComposeUtilKtKt.findActivity returns an activity; otherwise nothing changes.
     */
    public static void bindRequestFocus(View view, Boolean requestFocus) {
        if (requestFocus != null && requestFocus) {
            Activity activity = ComposeUtilKtKt.findActivity(view.getContext());
            ViewParent parent = view.getParent();
            if (parent != null && activity != null) {
                // The activity's currently focused view loses focus first. The target is then made
                // enabled and visible, since requestFocus does not give focus to a hidden view.
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    focus.clearFocus();
                }

                view.setEnabled(true);
                view.setVisibility(View.VISIBLE);
                view.requestFocus();
                parent.requestChildFocus(view, view);
                // EditTexts additionally go through KeyboardUtilKt.requestFocusWhenAttached.
                if (view instanceof EditText) {
                    KeyboardUtilKt.requestFocusWhenAttached(view);
                }
            }

        }
    }

    public static void bindFlowText(TextView textView, Flow flowConsumer) {
        if (flowConsumer != null) {
            // The binding of the nearest enclosing bound layout (or none when an unbound layout
            // root comes first).
            ViewDataBinding binding = DataBindingUtil.findBinding(textView);

            // Without an enclosing binding, or without a lifecycle owner on it, nothing is
            // observed and the text keeps its current value.
            if (binding != null) {
                LifecycleOwner lifecycleOwner = binding.getLifecycleOwner();
                if (lifecycleOwner != null) {
                    // Observation runs in the owner's lifecycleScope. Each emitted value is shown
                    // through toString, and a null value clears the text.
                    DatabindingFlowHelper.INSTANCE.observeFlow(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), (Flow<Object>) flowConsumer, value -> {
                        textView.setText(value == null ? null : value.toString());
                        return Unit.INSTANCE;
                    });
                    return;
                }
            }
            return;
        }
    }

    public static void bindOnClick(View view, View.OnClickListener onClickListener) {
        // Every call installs a new OnClickDebounce around the given listener, replacing any
        // earlier click listener.
        view.setOnClickListener(new OnClickDebounce(onClickListener));
    }

    /**
     * Turns rawText into linked, clickable text. LinkSpanProcessor attaches LinkSpans, and each
     * span's clicks are debounced and passed to linkHandler together with its index. Each
     * "{{external-link}}" placeholder is drawn as a square external-link icon the size of the
     * text.
     */
    public static void setTextWithExternalLinks(
            TextView textView,
            CharSequence rawText,
            Integer linkTint,
            LinkCallback linkHandler
    ) {
        Spannable linkableText;
        if (rawText instanceof Spannable) {
            linkableText = (Spannable) rawText;
        } else {
            // A non-Spannable input is copied into a builder so spans can be set on it; a
            // Spannable input is changed in place.
            linkableText = new SpannableStringBuilder(rawText);
        }
        LinkSpanProcessor.linker.attach(textView, linkableText);
        LinkSpan[] linkSpans = linkableText.getSpans(0, rawText.length(), LinkSpan.class);

        for (int i = 0; i < linkSpans.length; ++i) {
            LinkSpan linkSpan = linkSpans[i];
            // The index is the span's position in the array that getSpans returned.
            LinkAction linkAction = new LinkAction(linkHandler, i);
            linkSpan.setClickListener(new OnClickDebounce(linkAction));
        }

        // Unboxing means a null linkTint throws a NullPointerException. A value of 0 means no tint
        // for both the icon and the link color.
        int tint = linkTint;
        Context context = textView.getContext();
        int searchFrom = 0;
        int externalLinkRef;

        // Replace every "{{external-link}}" placeholder with the external link icon
        do {
            // The search restarts one character past each match, so every placeholder, including
            // back-to-back ones, gets its own icon. The placeholder characters stay in the text
            // beneath the image span.
            externalLinkRef = linkableText.toString().indexOf("{{external-link}}", searchFrom);
            if (externalLinkRef != -1) {
                float textSize = textView.getTextSize();
                Resources res = context.getResources();
                Resources.Theme theme = context.getTheme();
                Drawable drawable = ResourcesCompat.getDrawable(res, R.drawable.ic_external_tintable, theme);
                if (tint != 0) {
                    drawable = DrawableBindingAdapter.tint(drawable, tint);
                }

                int imageSize = (int)textSize;
                // A square icon as wide as the text size, for example 42×42 px for 42px text.
                drawable.setBounds(0, 0, imageSize, imageSize);
                // 17 is the length of "{{external-link}}", so the span covers exactly the
                // placeholder.
                linkableText.setSpan(new CenteredImageSpan(drawable, 0), externalLinkRef, externalLinkRef + 17, 33);
                searchFrom = externalLinkRef + 1;
            }
        } while (externalLinkRef != -1);

        if (tint != 0) {
            textView.setLinkTextColor(tint);
        }
        textView.setText((CharSequence)linkableText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Fills a RecyclerView through a BindingAdapter, using the given items as its list; null items
     * become an empty list.
     */
    public static void setRecyclerItems(
            RecyclerView recyclerView,
            List items,
            int itemLayout,
            Boolean showDivider,
            Boolean reverseLayout,
            BindingAdapter.OnItemClickListener onItemClickListener
    ) {
        List nonNullItems = items == null ? (List)Collections.emptyList() : items;

        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        // An existing BindingAdapter is reused, so itemLayout and onItemClickListener take effect
        // only when the first adapter is created.
        if (currentAdapter instanceof BindingAdapter) {
            BindingAdapter adapter = (BindingAdapter) currentAdapter;
            adapter.setItems(nonNullItems);
            adapter.notifyDataSetChanged();
        } else {
            BindingAdapter adapter = new BindingAdapter<>(itemLayout);
            adapter.setItems(nonNullItems);
            adapter.notifyDataSetChanged();
            if (onItemClickListener != null) {
                adapter.setItemClickListener(onItemClickListener);
            }

            recyclerView.setAdapter(adapter);
        }

        Context context = recyclerView.getContext();
        // A new LinearLayoutManager replaces the old one on every call, and reverseLayout applies
        // only to this new manager.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        if (reverseLayout != null && reverseLayout) {
            manager.setReverseLayout(true);
        }

        recyclerView.setLayoutManager(manager);
        // hasDividerDecoration keeps repeated calls from stacking dividers. Once added, a divider
        // stays even if showDivider later becomes false.
        if (showDivider != null && showDivider && !hasDividerDecoration(recyclerView)) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

    }

    /**
     * True if any decoration is a DividerItemDecoration, whatever its orientation.
     */
    private static boolean hasDividerDecoration(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) instanceof DividerItemDecoration) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colors a SwitchCompat's thumb and track for the unchecked and checked states. tintResId is
     * used directly as the checked color value, not looked up as a resource, and a null value
     * throws on unboxing.
     */
    public static void setSwitchTint(
            SwitchCompat switchCompat,
            Integer tintResId
    ) {
        // The two state sets are the negated and plain forms of the same state attribute. The
        // first color applies when that state is absent and the second when it is present.
        int[][] states = new int[][]{new int[]{-16842912}, new int[]{16842912}};
        Context context = switchCompat.getContext();
        int tintColor = ((Number) tintResId).intValue();
        int colorInactive = ContextCompat.getColor(context, R.color.switch_thumb_inactive);
        int colorActive = tintColor;
        int[] thumbColors = new int[]{colorInactive, tintColor};
        // The track keeps the tint's RGB with 30% of its alpha. For example, 0xFF3366CC gives
        // round(255 × 0.3) = 77 (0x4D), so the track becomes 0x4D3366CC.
        int alpha = Math.round((float)Color.alpha(tintColor) * 0.3F);
        int trackAlpha = colorActive;
        colorActive = 16777215;
        // 16777215 masks the low 24 RGB bits before the new alpha is placed in the top byte.
        trackAlpha = trackAlpha & colorActive | alpha << 24;
        int[] trackColors = new int[]{ContextCompat.getColor(context, R.color.switch_track_inactive), trackAlpha};
        Drawable thumb = switchCompat.getThumbDrawable();
        Drawable track = switchCompat.getTrackDrawable();
        DrawableCompat.setTintList(thumb, new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(track, new ColorStateList(states, trackColors));
    }

    public interface Marker {}
}

/*
 * Binds a price view model to a promotion item layout: price, info, detail, original price and
 * label texts, a tinted footnote icon and a nested iteration list. Changes set bits in dirtyFlags
 * under a lock, and executeBindings takes and clears those bits in one step, reads the view model
 * once and pushes the values to the views. Bit 1 comes from setViewModel and bit 2 from
 * invalidateAll. Either bit refreshes every view, but only bit 2 attaches the footnote click
 * listener. The private constructor maps eight views from the root and ends with invalidateAll, so
 * the first pass binds everything.
 */
package de.talvovio.meincongstar.core.ui.databinding;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.talvovio.penny.R;

import java.util.ArrayList;

import obfuscated.BindingClickListener;
import obfuscated.BindingMapper;
import obfuscated.DataBindingComponent;
import obfuscated.Function0;
import obfuscated.PriceViewModel;
import obfuscated.PromotionIterationBindingBase;
import obfuscated.StringFormatter;
import obfuscated.TextBindingAdapter;
import obfuscated.Unit;
import obfuscated.ViewBindingAdapter;
import obfuscated.VisibilityAdapter;

public final class PromotionIterationBinding extends PromotionIterationBindingBase implements BindingClickListener.Callback {
    /**
     * Starts with all bits set. The constructor's invalidateAll then overwrites this with 2.
     */
    public long dirtyFlags = -1;
    /**
     * Built with this binding as its callback. It is attached to the footnote icon only in passes
     * where bit 2 is set.
     */
    public final BindingClickListener footnoteClickListener;

    public PromotionIterationBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, BindingMapper.mapBindings(bindingComponent, view, 8, null, null));
    }

    @Override
    public final void executeBindings() {
        long j;
        // Reading and clearing under the lock means a flag set by another thread during this pass
        // stays pending for the next pass instead of being lost.
        synchronized (this) {
            j = dirtyFlags;
            dirtyFlags = 0L;
        }
        PriceViewModel priceViewModel = viewModel;
        // Mask 3 covers both bits. After setViewModel, j is 1, so changedFlags is 1: the views
        // refresh but the click listener is not rebound.
        long changedFlags = 3L & j;
        // Holds the raw original price first, then the formatted price per interval.
        CharSequence charSequence = null;
        int iconTint;
        CharSequence label;
        String detail;
        boolean labelVisible;
        boolean hasIterations;
        int itemLayout;
        ArrayList iterations;
        boolean hasFootnoteAction;
        SpannableStringBuilder originalPrice;
        int textColor;
        String info;
        boolean hasOriginalPrice;
        // A null view model leaves texts null, colours and tint 0 and every visibility flag false.
        // The two format calls below still run, with null arguments.
        if (changedFlags != 0L) {
            String pricePerInterval;
            Function0<Unit> onFootnoteClick;
            if (priceViewModel != null) {
                info = priceViewModel.info;
                iconTint = priceViewModel.iconTint;
                label = priceViewModel.label;
                detail = priceViewModel.detail;
                labelVisible = priceViewModel.labelVisible;
                // The iteration list is shown only when getIterations is non-empty, and a null
                // list here would throw.
                hasIterations = !priceViewModel.getIterations().isEmpty();
                String originalPriceValue = priceViewModel.originalPrice;
                pricePerInterval = priceViewModel.pricePerInterval;
                textColor = priceViewModel.textColor;
                // A null or empty original price hides the original price view: "" has length 0,
                // so the flag is false.
                hasOriginalPrice = (originalPriceValue == null ? "" : originalPriceValue).length() > 0;
                onFootnoteClick = priceViewModel.onFootnoteClick;
                iterations = priceViewModel.getIterations();
                charSequence = originalPriceValue;
            } else {
                info = null;
                onFootnoteClick = null;
                iterations = null;
                pricePerInterval = null;
                label = null;
                detail = null;
                textColor = 0;
                iconTint = 0;
                labelVisible = false;
                hasIterations = false;
                hasOriginalPrice = false;
            }
            originalPrice = StringFormatter.format(this.root.getContext(), R.string.original_price, charSequence);
            SpannableStringBuilder priceValue = StringFormatter.format(this.root.getContext(), R.string.euros_per_interval, pricePerInterval);
            // The row layout inflated for each entry of the nested iteration list.
            itemLayout = R.layout.promotion_iteration_description;
            // The footnote icon is visible only when the model supplies a click callback.
            hasFootnoteAction = onFootnoteClick != null;
            charSequence = priceValue;
        } else {
            info = null;
            originalPrice = null;
            label = null;
            detail = null;
            iterations = null;
            hasOriginalPrice = false;
            textColor = 0;
            iconTint = 0;
            labelVisible = false;
            hasIterations = false;
            hasFootnoteAction = false;
            // These defaults are never pushed to views, because the block below runs under the
            // same changedFlags test.
            itemLayout = 0;
        }
        if (changedFlags != 0L) {
            TextBindingAdapter.setText(priceText, charSequence);
            priceText.setTextColor(textColor);
            footnoteIcon.setVisibility(VisibilityAdapter.toVisibility(hasFootnoteAction));
            ImageView imageView = footnoteIcon;
            // The footnote drawable is re-tinted on every refresh, with tint 0 when there is no
            // model.
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.setTintedImage(imageView, AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_footnote_white), iconTint);
            TextBindingAdapter.setText(infoText, info);
            infoText.setTextColor(textColor);
            TextBindingAdapter.setText(detailText, detail);
            detailText.setTextColor(textColor);
            iterationList.setVisibility(VisibilityAdapter.toVisibility(hasIterations));
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.setRecyclerItems(iterationList, iterations, itemLayout, null, null, null);
            TextBindingAdapter.setText(originalPriceText, originalPrice);
            originalPriceText.setTextColor(textColor);
            ViewBindingAdapter.setVisible(hasOriginalPrice, originalPriceText);
            TextBindingAdapter.setText(labelText, label);
            labelText.setTextColor(textColor);
            ViewBindingAdapter.setVisible(labelVisible, labelText);
        }
        // Only invalidateAll sets bit 2, so the listener is bound on the first pass and after a
        // full invalidation, not on a view model change.
        if ((j & 2L) != 0L) {
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.bindOnClick(footnoteIcon, footnoteClickListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit, from either setter, counts as pending.
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This assigns instead of OR-ing, which drops bit 1. Bit 2 alone still refreshes every
            // view, so nothing is skipped.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int fieldId, int flag, Object obj) {
        // No observable fields are tracked, so field changes never trigger a rebind here.
        return false;
    }

    @Override
    public final boolean setVariable(int fieldId, Object obj) {
        boolean z = true;
        // Variable id 5 is the view model. Any other id returns false to tell the caller the
        // variable was not consumed.
        if (5 == fieldId) {
            setViewModel((PriceViewModel) obj);
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public final void setViewModel(PriceViewModel viewModel) {
        // The model is stored before the flag is raised, so the pass triggered by requestRebind
        // reads the new value.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }

    private PromotionIterationBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The mapped array order fixes which view fills each slot: index 0 is the root layout and
        // indexes 1 to 7 are the other views. The count of 8 passed to mapBindings must cover
        // index 7.
        super(bindingComponent, view, (ConstraintLayout) bindings[0], (TextView) bindings[4], (ImageView) bindings[6], (TextView) bindings[3], (TextView) bindings[2], (RecyclerView) bindings[7], (TextView) bindings[5], (TextView) bindings[1]);
        // Clears the tags that mapBindings read to locate each view.
        this.rootLayout.setTag(null);
        this.priceText.setTag(null);
        this.footnoteIcon.setTag(null);
        this.infoText.setTag(null);
        this.detailText.setTag(null);
        this.iterationList.setTag(null);
        this.originalPriceText.setTag(null);
        this.labelText.setTag(null);
        setRootTag(view);
        // The listener must exist before invalidateAll, because the pass that invalidateAll
        // requests attaches it to the icon.
        this.footnoteClickListener = new BindingClickListener(this);
        invalidateAll();
    }
}

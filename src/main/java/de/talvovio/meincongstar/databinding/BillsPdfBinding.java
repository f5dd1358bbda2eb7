/*
 * Keeps the tab layout, progress bar and page list of a bill screen in step with a view model's
 * LiveData values. setViewModel stores the model, swaps the tab listener and marks every part
 * dirty. The data binding library then calls executeBindings, which takes and clears the dirty
 * bits and refreshes only the parts whose LiveData changed, or all of them after a new model or
 * invalidateAll. Tab titles and the shown PDF file are cached, so an unchanged value neither
 * rebuilds the tabs nor renders the document again. Rendering happens inside executeBindings
 * through showPages.
 */
package de.talvovio.meincongstar.databinding;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import de.talvovio.meincongstar.features.bills.BillsPdfViewModel;
import de.talvovio.penny.R;
import timber.log.Timber;

/**
 * Binds the older bill screen (activity_bills_pdf) to its {@link BillsPdfViewModel}: one tab per
 * document of the period, a progress bar while a document downloads, and the pages of the
 * downloaded PDF.
 */
public class BillsPdfBinding extends ViewDataBinding {

    /**
     * Local field ids passed to updateLiveDataRegistration; each one also names its bit in
     * dirtyFlags, so FIELD_PDF = 3 maps to bit value 8.
     */
    private static final int FIELD_SHOW_TABS = 0;
    private static final int FIELD_TABS = 1;
    private static final int FIELD_PROGRESS = 2;
    private static final int FIELD_PDF = 3;
    /**
     * Bit 4 lies above the four field bits, so a changed view model can be told apart from a
     * changed LiveData value.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 4;

    /**
     * mapBindings reads this to put each view with one of these ids at the given index of the
     * bindings array; index 0 holds the root.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.bills_pdf_tab_layout, 2);
        VIEWS_WITH_IDS.put(R.id.bills_pdf_progress, 3);
        VIEWS_WITH_IDS.put(R.id.bills_pdf_pages, 4);
    }

    public final Toolbar toolbar;
    public final TabLayout billsPdfTabLayout;
    public final ProgressBar billsPdfProgress;
    public final LinearLayout billsPdfPages;

    @Nullable
    private BillsPdfViewModel viewModel;
    @Nullable
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    @Nullable
    private List<Integer> shownTabs;
    @Nullable
    private File shownPdf;
    /**
     * All bits set, so the first executeBindings refreshes every part, including the
     * FLAG_VIEW_MODEL case.
     */
    private long dirtyFlags = -1L;

    public BillsPdfBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private BillsPdfBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields, one per FIELD_ constant.
        super(bindingComponent, root, 4);
        this.toolbar = (Toolbar) bindings[1];
        this.billsPdfTabLayout = (TabLayout) bindings[2];
        this.billsPdfProgress = (ProgressBar) bindings[3];
        this.billsPdfPages = (LinearLayout) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public BillsPdfViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The view model's tab listener replaces the previous one, so selecting a tab downloads its
     * document.
     */
    public void setViewModel(@Nullable BillsPdfViewModel viewModel) {
        this.viewModel = viewModel;
        if (tabSelectedListener != null) billsPdfTabLayout.removeOnTabSelectedListener(tabSelectedListener);
        // A null model leaves the tab layout with no listener from this binding.
        tabSelectedListener = viewModel != null ? viewModel.createTabSelectedListener() : null;
        if (tabSelectedListener != null) billsPdfTabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Cleared so the next pass rebuilds the tabs for the new model even when its titles equal
        // the old ones.
        shownTabs = null;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id: the view model is set only through setViewModel, not through
        // generic variable ids.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // localFieldId is one of the FIELD_ constants, so its bit marks just that part for the
            // next pass; returning true tells the library the change needs a rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Taking and clearing the bits under the lock means a change arriving during this pass
            // sets fresh bits for the next pass rather than being lost.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        BillsPdfViewModel model = viewModel;
        // True after setViewModel and also after invalidateAll, whose -1 includes bit 4.
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_SHOW_TABS)) != 0) {
            bindVisibility(FIELD_SHOW_TABS, model != null ? model.getShowTabLayout() : null, billsPdfTabLayout);
        }
        if (all || (flags & (1L << FIELD_PROGRESS)) != 0) {
            bindVisibility(FIELD_PROGRESS, model != null ? model.getShowProgress() : null, billsPdfProgress);
        }
        if (all || (flags & (1L << FIELD_TABS)) != 0) {
            LiveData<List<Integer>> tabs = model != null ? model.getTabs() : null;
            updateLiveDataRegistration(FIELD_TABS, tabs);
            // A missing LiveData or value counts as no tabs; since an empty list never equals a
            // null shownTabs, the first pass still clears the layout.
            List<Integer> titles = tabs != null && tabs.getValue() != null ? tabs.getValue() : Collections.<Integer>emptyList();
            // Equal lists skip removeAllTabs and addTab, so a pass caused by another change does
            // not select the first tab again.
            if (!titles.equals(shownTabs)) {
                shownTabs = titles;
                billsPdfTabLayout.removeAllTabs();
                // Adding the first tab selects it, which starts its download.
                for (Integer title : titles) {
                    billsPdfTabLayout.addTab(billsPdfTabLayout.newTab().setText(title));
                }
            }
        }
        if (all || (flags & (1L << FIELD_PDF)) != 0) {
            LiveData<File> pdf = model != null ? model.getPdfFile() : null;
            updateLiveDataRegistration(FIELD_PDF, pdf);
            File file = pdf != null ? pdf.getValue() : null;
            // A null file always clears the pages; the same non-null file is not rendered twice.
            // Example: going from file A to A again does nothing, from A to null removes every
            // page view.
            if (file == null || !file.equals(shownPdf)) {
                shownPdf = file;
                showPages(file);
            }
        }
    }

    /**
     * Draws each page of [file] as a picture as wide as the screen; without a file no page shows.
     */
    private void showPages(@Nullable File file) {
        // Old pages are removed first, so after a failed render only the pages drawn before the
        // failure show.
        billsPdfPages.removeAllViews();
        if (file == null) return;
        int width = billsPdfPages.getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int index = 0; index < renderer.getPageCount(); index++) {
                // Each page is closed before the next one opens, since a PdfRenderer allows only
                // one open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(index)) {
                    // Keeps the page's aspect ratio at screen width in integer math: width 1080
                    // and a 595 by 842 page give 1080 * 842 / 595 = 1528. Both max calls keep a
                    // zero-sized page from dividing by zero or asking createBitmap for a zero
                    // height.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Painted white first, so parts the page leaves unpainted don't show as
                    // transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView pageView = new ImageView(billsPdfPages.getContext());
                    pageView.setAdjustViewBounds(true);
                    pageView.setImageBitmap(bitmap);
                    billsPdfPages.addView(pageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (IOException | RuntimeException e) {
            // Open and render errors are only logged; pages drawn so far stay visible.
            Timber.w(e, "The bill's PDF can't be shown");
        }
    }

    private void bindVisibility(int field, @Nullable LiveData<Boolean> visible, View view) {
        updateLiveDataRegistration(field, visible);
        // Null LiveData or a null or false value hides the view with GONE, which also frees its
        // space in the layout.
        boolean isVisible = visible != null && Boolean.TRUE.equals(visible.getValue());
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}

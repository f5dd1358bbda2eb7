/*
 * Leans on ScreenBinding for the view lookup and for the dirty flag and pass scheduling. It can be
 * built by inflate or by the mapper-style (component, root) constructor. Setting the view model
 * stores it and asks for a pass, but bind sets no view, so the camera preview, frame and hint are
 * driven by the screen's own code through the public fields.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.activatesim.scan.ScanPrepaidActivationCardViewModel;
import de.talvovio.meincongstar.features.activatesim.scan.ScannerGraphic;
import de.talvovio.penny.R;

/**
 * Binds the scanner of the activation card (scan_activation_card): the camera's preview under
 * the card-shaped frame and the hint; the view model only travels with it.
 */
public class ScanActivationCardBinding extends ScreenBinding {

    /**
     * View id to slot; ScreenBinding puts the root in slot 0 of views, so these ids use 1 to 3.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.previewView, 1);
        VIEWS_WITH_IDS.put(R.id.scannerGraphic, 2);
        VIEWS_WITH_IDS.put(R.id.scanHint, 3);
    }

    public final RelativeLayout rootLayout;
    public final PreviewView previewView;
    public final ScannerGraphic scannerGraphic;
    public final TextView scanHint;

    @Nullable
    private ScanPrepaidActivationCardViewModel viewModel;

    public static ScanActivationCardBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the caller must attach the returned
        // root itself; no binding component is passed.
        return new ScanActivationCardBinding(null, inflater.inflate(R.layout.scan_activation_card, null, false));
    }

    public ScanActivationCardBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 4 slots are the root plus three ids, and 0 means no observed values are registered.
        super(bindingComponent, root, 4, VIEWS_WITH_IDS, 0);
        // The layout's root must be a RelativeLayout, or this cast throws.
        rootLayout = (RelativeLayout) views[0];
        previewView = (PreviewView) views[1];
        scannerGraphic = (ScannerGraphic) views[2];
        scanHint = (TextView) views[3];
        // Sets the dirty flag and requests the first pass.
        invalidateAll();
    }

    public void setViewModel(@Nullable ScanPrepaidActivationCardViewModel viewModel) {
        this.viewModel = viewModel;
        // Marks the binding dirty and schedules a pass, which runs bind.
        rebind();
    }

    @Override
    protected void bind() {
    }
}

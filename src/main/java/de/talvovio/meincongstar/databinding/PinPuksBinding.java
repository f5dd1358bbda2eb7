/*
 * Fills the PIN/PUK screen from three LiveData values of a PinPuksViewModel: the loading state,
 * the contract and the list of entries. The ScreenBinding superclass supplies the views array from
 * VIEWS_WITH_IDS and receives the count of three observed fields. bind reads each field through
 * observe, and setViewModel calls rebind when the view model changes. One adapter, created with
 * the binding and attached in the constructor, receives every new list.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import de.talvovio.meincongstar.features.pinpuks.PinPukAdapter;
import de.talvovio.meincongstar.features.pinpuks.PinPuksViewModel;
import de.talvovio.meincongstar.features.pinpuks.mars.PinPuk;
import de.talvovio.meincongstar.shared.database.Contract;
import de.talvovio.penny.R;

/**
 * Binds the PINs and PUKs (pinpuks) to the {@link PinPuksViewModel}: the number of the contract,
 * one row per SIM card and the progress while they load.
 */
public class PinPuksBinding extends ScreenBinding {

    /**
     * These are the slots passed to observe. They run 0 to 2, matching the 3 given to the
     * superclass.
     */
    private static final int FIELD_LOADING = 0;
    private static final int FIELD_CONTRACT = 1;
    private static final int FIELD_PIN_PUKS = 2;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.pinpuks_progress, 2);
        VIEWS_WITH_IDS.put(R.id.pinpuks_msisdn, 3);
        VIEWS_WITH_IDS.put(R.id.content_view, 4);
    }

    public final Toolbar toolbar;
    public final ProgressBar pinpuksProgress;
    public final TextView pinpuksMsisdn;
    public final RecyclerView contentView;

    /**
     * Created once per binding; bind replaces the adapter's data instead of replacing the adapter.
     */
    private final PinPukAdapter adapter = new PinPukAdapter();

    @Nullable
    private PinPuksViewModel viewModel;

    public PinPuksBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 5, VIEWS_WITH_IDS, 3);
        toolbar = (Toolbar) views[1];
        pinpuksProgress = (ProgressBar) views[2];
        pinpuksMsisdn = (TextView) views[3];
        contentView = (RecyclerView) views[4];
        // The list needs a layout manager to show rows, and a vertical linear one is used here.
        contentView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        contentView.setAdapter(adapter);
        invalidateAll();
    }

    @Nullable
    public PinPuksViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable PinPuksViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void bind() {
        PinPuksViewModel model = viewModel;
        setVisible(pinpuksProgress, Boolean.TRUE.equals(observe(FIELD_LOADING, model != null ? model.getLoading() : null)));
        Contract contract = observe(FIELD_CONTRACT, model != null ? model.getContract() : null);
        // Shows the formatted number only when both the contract and its number exist; otherwise
        // null goes to setText.
        setText(pinpuksMsisdn, contract != null && contract.getMsisdn() != null ? contract.getMsisdn().toFormattedPhoneNumberString() : null);
        List<PinPuk> pinPuks = observe(FIELD_PIN_PUKS, model != null ? model.getPinPuks() : null);
        // A missing list becomes an empty one, so the adapter clears its rows instead of receiving
        // null.
        adapter.setPinPuks(pinPuks != null ? pinPuks : Collections.emptyList());
    }
}

/*
 * Keeps the connection data screen in step with its view model in both directions. setViewModel
 * stores the model and asks for a rebind. bind then reads each value through observe under its
 * FIELD_ slot, shows or hides the views, sets both switches and rebuilds the record rows from
 * scratch. The switch listeners send only the user's flips back: they write the new state into the
 * model's value and then call its toggle handler.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import java.util.List;

import de.talvovio.meincongstar.features.connectiondata.ConnectionDataViewModel;
import de.talvovio.meincongstar.features.connectiondata.RecordItem;
import de.talvovio.penny.R;

/**
 * Binds the connection data screen (activity_connection_data) to the
 * {@link ConnectionDataViewModel}: the records or the settings with their two switches, the empty
 * message and the progress while the records load. A switch the user flips is written back and
 * handed to the view model.
 */
public class ActivityConnectionDataBinding extends ScreenBinding {

    /**
     * Slot numbers passed to observe, one per observed value; the 7 given to the super constructor
     * is their count.
     */
    private static final int FIELD_LOADING = 0;
    private static final int FIELD_SHOW_RECORDS = 1;
    private static final int FIELD_SETTINGS = 2;
    private static final int FIELD_ACTIVE = 3;
    private static final int FIELD_SHORT_FORMAT = 4;
    private static final int FIELD_RECORDS = 5;
    private static final int FIELD_EMPTY = 6;

    /**
     * The slot numbers are the indices into views that the constructor reads; the 9 given to super
     * is the root at 0 plus these eight.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.connection_data_progress, 2);
        VIEWS_WITH_IDS.put(R.id.connection_data_settings, 3);
        VIEWS_WITH_IDS.put(R.id.connection_data_active_switch, 4);
        VIEWS_WITH_IDS.put(R.id.connection_data_short_format_switch, 5);
        VIEWS_WITH_IDS.put(R.id.connection_data_empty, 6);
        VIEWS_WITH_IDS.put(R.id.connection_data_records_scroll, 7);
        VIEWS_WITH_IDS.put(R.id.connection_data_records, 8);
    }

    public final Toolbar toolbar;
    public final ProgressBar connectionDataProgress;
    public final LinearLayout connectionDataSettings;
    public final SwitchCompat connectionDataActiveSwitch;
    public final SwitchCompat connectionDataShortFormatSwitch;
    public final TextView connectionDataEmpty;
    public final View connectionDataRecordsScroll;
    public final LinearLayout connectionDataRecords;

    /** True while the binding sets the switches, so that only the user's flips reach the view model. */
    private boolean binding;

    @Nullable
    private ConnectionDataViewModel viewModel;

    public ActivityConnectionDataBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 9, VIEWS_WITH_IDS, 7);
        toolbar = (Toolbar) views[1];
        connectionDataProgress = (ProgressBar) views[2];
        connectionDataSettings = (LinearLayout) views[3];
        connectionDataActiveSwitch = (SwitchCompat) views[4];
        connectionDataShortFormatSwitch = (SwitchCompat) views[5];
        connectionDataEmpty = (TextView) views[6];
        connectionDataRecordsScroll = (View) views[7];
        connectionDataRecords = (LinearLayout) views[8];
        // Reads viewModel once into a local, so the null check and both calls use the same model.
        // The value is written before onActiveToggled runs, so the handler sees the new state.
        connectionDataActiveSwitch.setOnCheckedChangeListener((view, checked) -> {
            ConnectionDataViewModel model = viewModel;
            if (binding || model == null) return;
            model.getConnectionDataActive().setValue(checked);
            model.onActiveToggled(view, checked);
        });
        connectionDataShortFormatSwitch.setOnCheckedChangeListener((view, checked) -> {
            ConnectionDataViewModel model = viewModel;
            if (binding || model == null) return;
            model.getShortFormatActive().setValue(checked);
            model.onShortFormatToggled(view, checked);
        });
        invalidateAll();
    }

    @Nullable
    public ConnectionDataViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ConnectionDataViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void bind() {
        ConnectionDataViewModel model = viewModel;
        // Boolean.TRUE.equals treats null like false, so without a model or a value this view and
        // the other optional views stay hidden.
        setVisible(connectionDataProgress, Boolean.TRUE.equals(observe(FIELD_LOADING, model != null ? model.getLoading() : null)));
        boolean showRecords = Boolean.TRUE.equals(observe(FIELD_SHOW_RECORDS, model != null ? model.getShowRecords() : null));
        setVisible(connectionDataRecordsScroll, showRecords);
        setVisible(connectionDataSettings, Boolean.TRUE.equals(observe(FIELD_SETTINGS, model != null ? model.getSettingsVisible() : null)));
        boolean active = Boolean.TRUE.equals(observe(FIELD_ACTIVE, model != null ? model.getConnectionDataActive() : null));
        boolean shortFormat = Boolean.TRUE.equals(observe(FIELD_SHORT_FORMAT, model != null ? model.getShortFormatActive() : null));
        // setChecked calls the listeners when the state changes. Raising binding around these
        // calls makes the listeners return early, so restoring the model's state is not reported
        // back as a user flip.
        binding = true;
        connectionDataActiveSwitch.setChecked(active);
        connectionDataShortFormatSwitch.setChecked(shortFormat);
        binding = false;
        // The short-format switch appears only while the active switch is on.
        setVisible(connectionDataShortFormatSwitch, active);
        // The empty message needs both the visible records view and the model's empty flag; while
        // the records are hidden it stays hidden whatever the flag says.
        setVisible(connectionDataEmpty, showRecords && Boolean.TRUE.equals(observe(FIELD_EMPTY, model != null ? model.getEmptyMessageVisible() : null)));
        List<RecordItem> items = observe(FIELD_RECORDS, model != null ? model.getRecordItems() : null);
        // Rows are rebuilt on every bind, so old rows never stay after the list changes or turns
        // null.
        connectionDataRecords.removeAllViews();
        if (items != null) {
            for (RecordItem item : items) {
                TextView row = new TextView(connectionDataRecords.getContext());
                // 16 dp in pixels: at density 2.0 each row gets 32 px of padding left and right
                // and 16 px top and bottom.
                int padding = (int) (16 * row.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding / 2, padding, padding / 2);
                row.setText(item.getText());
                connectionDataRecords.addView(row);
            }
        }
    }
}

/*
 * Binds the confirmation screen shown after a data pass is booked to a
 * DataPassBookSuccessViewModel and a DataPassBookSuccessActivity. Both setters store their value
 * and call variableChanged. bindAll copies the model's title and message into their TextViews, and
 * the button sends the activity back to the dashboard. The superclass gets 0 observed slots, and
 * the subline view is never written here.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.bookdatapasses.DataPassBookSuccessActivity;
import de.talvovio.meincongstar.features.bookdatapasses.DataPassBookSuccessViewModel;
import de.talvovio.penny.R;

/**
 * Binds the confirmation of a booked data pass (datapass_book_success) to the
 * {@link DataPassBookSuccessViewModel}: title and message of a data pass or SpeedOn booking; the
 * button leads the {@link DataPassBookSuccessActivity} back to the overview.
 */
public class DatapassBookSuccessBinding extends LegacyViewDataBinding {

    /**
     * Slots 1 to 4; slot 0 is the root LinearLayout, hence 5 slots in mapBindings.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.book_datapass_success_title, 1);
        VIEWS_WITH_IDS.put(R.id.book_datapass_success_message, 2);
        VIEWS_WITH_IDS.put(R.id.book_datapass_success_subline, 3);
        VIEWS_WITH_IDS.put(R.id.book_datapass_success_button, 4);
    }

    public final TextView bookDatapassSuccessTitle;
    public final TextView bookDatapassSuccessMessage;
    public final TextView bookDatapassSuccessSubline;
    public final Button bookDatapassSuccessButton;

    @Nullable
    private DataPassBookSuccessActivity handler;
    @Nullable
    private DataPassBookSuccessViewModel viewModel;

    public DatapassBookSuccessBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private DatapassBookSuccessBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No LiveData is observed, so the texts change only when bindAll runs again.
        super(bindingComponent, root, 0);
        this.bookDatapassSuccessTitle = (TextView) bindings[1];
        this.bookDatapassSuccessMessage = (TextView) bindings[2];
        this.bookDatapassSuccessSubline = (TextView) bindings[3];
        this.bookDatapassSuccessButton = (Button) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The handler is read at click time; before setHandler is called, a click does nothing.
        bookDatapassSuccessButton.setOnClickListener(view -> {
            if (handler != null) handler.navigateToDashboard();
        });
        invalidateAll();
    }

    @Nullable
    public DataPassBookSuccessActivity getHandler() {
        return handler;
    }

    public void setHandler(@Nullable DataPassBookSuccessActivity handler) {
        this.handler = handler;
        variableChanged();
    }

    @Nullable
    public DataPassBookSuccessViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable DataPassBookSuccessViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        // With no model nothing is written, so both views keep the text they had before, from the
        // layout or an earlier model.
        if (viewModel != null) {
            bookDatapassSuccessTitle.setText(viewModel.getTitleRes());
            bookDatapassSuccessMessage.setText(viewModel.getMessageRes());
        }
    }
}

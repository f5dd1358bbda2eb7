/*
 * Connects the feedback layout's headline, message field and send button to a FeedbackViewModel,
 * which is replaced through setViewModel. Typed text is written into the model's message LiveData,
 * and a click on the button calls onSendClicked; both do nothing while no model is set. A new
 * model, a change of the message and a change of the send-enabled LiveData each set their own bit
 * of dirtyFlags and request a rebind. executeBindings then updates only the views whose bits are
 * set. The two LiveData are observed under local fields 0 and 1, so their changes arrive through
 * onFieldChange.
 */
package de.talvovio.meincongstar.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import de.talvovio.livedata.DistinctLiveData;
import de.talvovio.meincongstar.features.feedback.legacy.FeedbackViewModel;
import de.talvovio.meincongstar.shared.widget.text.SimpleTextWatcher;
import de.talvovio.penny.R;

/**
 * Binds the older feedback screen (feedback) to its {@link FeedbackViewModel}: the headline, the
 * message both ways and the send button, enabled while a message is typed, which sends it.
 */
public class FeedbackBinding extends ViewDataBinding {

    /**
     * Local field numbers of the two observed LiveData. onFieldChange turns field n into dirty bit
     * 1 << n, so the message is bit 0 (value 1) and send-enabled is bit 1 (value 2).
     */
    private static final int FIELD_MESSAGE = 0;
    private static final int FIELD_SEND_ENABLED = 1;
    /**
     * Dirty bit for a new view model, placed after the two field bits. invalidateAll's -1L sets it
     * too, so a first pass runs all three branches of executeBindings.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 2;

    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root, so
     * the slots run from 1 to 4 and the array needs 5 entries.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.feedback_headline, 2);
        VIEWS_WITH_IDS.put(R.id.feedback_message, 3);
        VIEWS_WITH_IDS.put(R.id.feedback_send_button, 4);
    }

    public final Toolbar toolbar;
    public final TextView feedbackHeadline;
    public final EditText feedbackMessage;
    public final Button feedbackSendButton;

    @Nullable
    private FeedbackViewModel viewModel;
    private long dirtyFlags = -1L;

    public FeedbackBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private FeedbackBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The two local fields reserve observer slots for the message and send-enabled LiveData.
        super(bindingComponent, root, 2);
        this.toolbar = (Toolbar) bindings[1];
        this.feedbackHeadline = (TextView) bindings[2];
        this.feedbackMessage = (EditText) bindings[3];
        this.feedbackSendButton = (Button) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        // The root's layout tag was cleared above, and setRootTag stores this binding on the root
        // instead.
        setRootTag(root);

        // Typed text goes back into the view model's message.
        feedbackMessage.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (viewModel != null) {
                    // Writing the value makes the message LiveData change, which marks bit 0 and
                    // rebinds the EditText. TextViewBindingAdapter.setText leaves the field alone
                    // when the text is unchanged, so typing does not loop or reset the cursor.
                    viewModel.getMessage().setValue(editable.toString());
                }
            }
        });
        feedbackSendButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onSendClicked();
        });
        invalidateAll();
    }

    @Nullable
    public FeedbackViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable FeedbackViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Only the view model bit is set, yet executeBindings treats it as a full pass. It
            // re-reads every getter from the new model and moves both LiveData registrations to
            // it.
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Flags are copied and cleared under the lock. A change that arrives while the views
            // are being set adds a new bit and a new rebind instead of being lost.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        FeedbackViewModel model = viewModel;
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all) {
            // The headline is a plain value, not LiveData, so it is set only when the model itself
            // changes.
            feedbackHeadline.setText(model != null ? model.getHeadline() : null);
        }
        if (all || (flags & (1L << FIELD_MESSAGE)) != 0) {
            DistinctLiveData<String> message = model != null ? model.getMessage() : null;
            // Registering under the field number moves observation to the new LiveData, or drops
            // it on null. Changes are only observed while a lifecycle owner is set on the binding.
            updateLiveDataRegistration(FIELD_MESSAGE, message);
            TextViewBindingAdapter.setText(feedbackMessage, message != null ? message.getValue() : null);
        }
        if (all || (flags & (1L << FIELD_SEND_ENABLED)) != 0) {
            LiveData<Boolean> enabled = model != null ? model.getSendEnabled() : null;
            updateLiveDataRegistration(FIELD_SEND_ENABLED, enabled);
            // The button is disabled unless the value is exactly TRUE. A missing model, a missing
            // LiveData or a null value all disable it.
            feedbackSendButton.setEnabled(enabled != null && Boolean.TRUE.equals(enabled.getValue()));
        }
    }
}

/*
 * Connects the re-authentication layout to its view model through Android data binding. The
 * constructor maps the layout's views into fields. It adds a text watcher that writes typed text
 * into the view model's password LiveData and a click listener that submits it, then marks
 * everything dirty. Every change is tracked in one bit mask: onFieldChange raises bits 0 to 2 when
 * an observed LiveData emits, setViewModel raises bit 3, and invalidateAll sets every bit.
 * executeBindings takes and clears the mask under the lock, then pushes only the sections whose
 * bits are set.
 */
package obfuscated;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.talvovio.meincongstar.core.ui.customviews.PasswordEditText;
import de.talvovio.meincongstar.features.login.LoginType;
import de.talvovio.meincongstar.features.reauthentication.ReauthenticationViewModel;
import de.talvovio.meincongstar.shared.widget.text.SimpleTextWatcher;
import de.talvovio.penny.R;
import de.talvovio.validation.ValidationError2;

/**
 * Binds the re-authentication screen (reauthenticate) to its {@link ReauthenticationViewModel}:
 * the info text, the password both ways with its error, and the confirm button, enabled while a
 * password is entered, which submits it.
 */
public class ReauthenticateBinding extends ViewDataBinding {

    /**
     * Local field ids, given to updateLiveDataRegistration and handed back to onFieldChange; each
     * one is also the bit number of its dirty flag, and there are three of them to match the 3
     * passed to the super constructor.
     */
    private static final int FIELD_PASSWORD = 0;
    private static final int FIELD_PASSWORD_ERROR = 1;
    private static final int FIELD_SUBMIT_ENABLED = 2;
    /** Bit of the view model variable; the bits below it are the observed fields. */
    private static final long FLAG_VIEW_MODEL = 1L << 3;

    /** Slot of each view in the array mapBindings returns; slot 0 is the root layout. */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Slots 1 to 5 must match the casts in the private constructor; the 6 passed to
        // mapBindings is the array size, one more than the highest slot.
        VIEWS_WITH_IDS.put(R.id.reauthenticate_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.reauthenticate_info, 2);
        VIEWS_WITH_IDS.put(R.id.reauthenticate_password, 3);
        VIEWS_WITH_IDS.put(R.id.reauthenticate_confirm_button, 4);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 5);
    }

    public final Toolbar reauthenticateToolbar;
    public final TextView reauthenticateInfo;
    public final PasswordEditText reauthenticatePassword;
    public final Button reauthenticateConfirmButton;
    public final ComposeView composeErrorView;

    @Nullable
    private ReauthenticationViewModel viewModel;
    /**
     * Starts with every bit set, so the first executeBindings pushes all values.
     */
    private long dirtyFlags = -1L;

    /** The toolbar, under the name the older re-authentication screen uses. */
    public Toolbar getToolbar() {
        return reauthenticateToolbar;
    }

    public static ReauthenticateBinding inflate(LayoutInflater inflater) {
        return new ReauthenticateBinding(null, inflater.inflate(R.layout.reauthenticate, null, false));
    }

    public ReauthenticateBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private ReauthenticateBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of LiveData fields the base class can observe, one per FIELD_ constant.
        super(bindingComponent, root, 3);
        this.reauthenticateToolbar = (Toolbar) bindings[1];
        this.reauthenticateInfo = (TextView) bindings[2];
        this.reauthenticatePassword = (PasswordEditText) bindings[3];
        this.reauthenticateConfirmButton = (Button) bindings[4];
        this.composeErrorView = (ComposeView) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);

        // Typed text goes back into the view model's password (the inverse of the binding below).
        reauthenticatePassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (viewModel != null) {
                    MutableLiveData<String> password = viewModel.getPassword().getSource();
                    String text = editable.toString();
                    // The equality check breaks a loop: executeBindings sets the view's text from
                    // the LiveData, which fires this watcher again, and without the check the same
                    // value would be written back and cause another rebind.
                    if (!text.equals(password.getValue())) {
                        password.setValue(text);
                    }
                }
            }
        });
        reauthenticateConfirmButton.setOnClickListener(view -> {
            if (viewModel != null) {
                // The password is read from the view, not from the LiveData, and is always
                // submitted as a classic login.
                viewModel.submit(String.valueOf(reauthenticatePassword.getText()), LoginType.CLASSIC);
            }
        });
        invalidateAll();
    }

    @Nullable
    public ReauthenticationViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ReauthenticationViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Only the view model bit is raised, and executeBindings treats that bit as
            // "everything changed", so a new view model refreshes all four sections.
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so the view model can be set only through setViewModel.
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
            // Non-zero means some change has not yet been consumed by executeBindings.
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // An emission marks only its own section: for example, an error change sets bit 1
            // (value 2), so the next pass rewrites the error but leaves the text and the button
            // alone. Returning true asks the base class to rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Copying and clearing in one locked step means a change arriving during the pass sets
            // a fresh bit and gets a later pass of its own instead of being lost.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        ReauthenticationViewModel viewModel = this.viewModel;
        // Bit 3 stands for a new view model; invalidateAll's -1 includes it too, so in either case
        // every section runs.
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all) {
            // The info text has no LiveData behind it, so it changes only when the view model
            // does.
            reauthenticateInfo.setText(viewModel != null ? viewModel.getInfoText() : null);
        }
        if (all || (flags & (1L << FIELD_PASSWORD)) != 0) {
            LiveData<String> password = viewModel != null ? viewModel.getPassword().getSource() : null;
            // Registering the current LiveData, or null, moves observation to the new view model's
            // field; with no view model, observation stops and the text is cleared.
            updateLiveDataRegistration(FIELD_PASSWORD, password);
            TextViewBindingAdapter.setText(reauthenticatePassword, password != null ? password.getValue() : null);
        }
        if (all || (flags & (1L << FIELD_PASSWORD_ERROR)) != 0) {
            LiveData<ValidationError2<String>> error = viewModel != null ? viewModel.getPassword().getError() : null;
            updateLiveDataRegistration(FIELD_PASSWORD_ERROR, error);
            ValidationError2<String> shown = error != null ? error.getValue() : null;
            // No error value, or no view model, clears the error shown on the field.
            reauthenticatePassword.setError(shown != null ? shown.getMessage() : null);
        }
        if (all || (flags & (1L << FIELD_SUBMIT_ENABLED)) != 0) {
            LiveData<Boolean> enabled = viewModel != null ? viewModel.getSubmitButtonEnabled() : null;
            updateLiveDataRegistration(FIELD_SUBMIT_ENABLED, enabled);
            // Enabled only for a TRUE value; a LiveData with no value yet leaves the button
            // disabled.
            reauthenticateConfirmButton.setEnabled(enabled != null && Boolean.TRUE.equals(enabled.getValue()));
        }
    }
}

/*
 * Connects the new-password layout to its view model with Android data binding, tracking changes
 * in one bit mask. Observed fields raise bits 0 to 2 through onFieldChange, setViewModel raises
 * bit 3, and invalidateAll raises all of them. The view model exposes flows, so setViewModel
 * converts the password, its error and the submit flag to LiveData once and keeps them in fields.
 * executeBindings then registers and reads those fields. Typed text goes back through the field's
 * update method, and the button calls setNewPassword.
 */
package obfuscated;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.core.ui.customviews.PasswordEditText;
import de.talvovio.meincongstar.core.ui.customviews.UsernamePasswordLiveValidationView;
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordStep3ViewModel;
import de.talvovio.meincongstar.shared.widget.text.SimpleTextWatcher;
import de.talvovio.penny.R;

/**
 * Binds the new-password step of the password reset (reset_password_step_3_screen) to its
 * {@link ResetPasswordStep3ViewModel}: the new password both ways with its error and the rules it
 * meets, and the button, enabled while the password is valid, which sets it. Its rules view is the
 * password strength shown here; the older third step has the layout reset_password_step_3.
 */
public class ResetPasswordStep3Binding extends ViewDataBinding {

    /**
     * Local field ids, which double as bit numbers in the dirty mask; the 3 passed to the super
     * constructor is their count.
     */
    private static final int FIELD_PASSWORD = 0;
    private static final int FIELD_PASSWORD_ERROR = 1;
    private static final int FIELD_SUBMIT_ENABLED = 2;
    /** Bit of the view model variable; the bits below it are the observed fields. */
    private static final long FLAG_VIEW_MODEL = 1L << 3;

    /** Slot of each view in the array mapBindings returns; slot 0 is the root layout. */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Slots 1 to 5 must match the casts in the private constructor; the view in slot 3 is
        // stored as resetPasswordStep3PasswordStrength.
        VIEWS_WITH_IDS.put(R.id.reset_password_step_3_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_3_password_edit_text, 2);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_3_input_rules_view, 3);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_3_button, 4);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 5);
    }

    public final Toolbar resetPasswordStep3Toolbar;
    public final PasswordEditText resetPasswordStep3PasswordEditText;
    public final UsernamePasswordLiveValidationView resetPasswordStep3PasswordStrength;
    public final Button resetPasswordStep3Button;
    public final ComposeView composeErrorView;

    @Nullable
    private ResetPasswordStep3ViewModel viewModel;
    @Nullable
    private LiveData<String> password;
    @Nullable
    private LiveData<CharSequence> passwordError;
    @Nullable
    private LiveData<Boolean> submitEnabled;
    /**
     * Starts with every bit set, so the first executeBindings pushes all values.
     */
    private long dirtyFlags = -1L;

    public static ResetPasswordStep3Binding inflate(LayoutInflater inflater) {
        return new ResetPasswordStep3Binding(null, inflater.inflate(R.layout.reset_password_step_3_screen, null, false));
    }

    public ResetPasswordStep3Binding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private ResetPasswordStep3Binding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3);
        this.resetPasswordStep3Toolbar = (Toolbar) bindings[1];
        this.resetPasswordStep3PasswordEditText = (PasswordEditText) bindings[2];
        this.resetPasswordStep3PasswordStrength = (UsernamePasswordLiveValidationView) bindings[3];
        this.resetPasswordStep3Button = (Button) bindings[4];
        this.composeErrorView = (ComposeView) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);

        // Typed text goes back into the view model's field (the inverse of the binding below).
        resetPasswordStep3PasswordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (viewModel != null) {
                    // Every keystroke is passed on without comparing it to the current value;
                    // executeBindings breaks the loop back to the view instead, by skipping
                    // setText when the text already matches.
                    viewModel.getNewPasswordField().update(editable.toString());
                }
            }
        });
        resetPasswordStep3Button.setOnClickListener(view -> {
            if (viewModel != null) {
                // Nothing is read from the view here; setNewPassword works from the view model's
                // own state.
                viewModel.setNewPassword();
            }
        });
        invalidateAll();
    }

    @Nullable
    public ResetPasswordStep3ViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ResetPasswordStep3ViewModel viewModel) {
        this.viewModel = viewModel;
        // Each asLiveData call builds a new LiveData that collects the flow only while it has
        // active observers, so the three are built once per view model rather than on every pass;
        // with no view model all three are null, which clears the views.
        password = viewModel != null ? FlowLiveDataConversions.asLiveData(viewModel.getNewPasswordField().getSource()) : null;
        passwordError = viewModel != null ? FlowLiveDataConversions.asLiveData(viewModel.getNewPasswordField().getError()) : null;
        submitEnabled = viewModel != null ? FlowLiveDataConversions.asLiveData(viewModel.getSubmitButtonEnabled()) : null;
        synchronized (this) {
            // Only the view model bit is raised, and executeBindings treats that bit as
            // "everything changed".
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
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // An emission marks only its own section, and returning true asks the base class to
            // rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Copying and clearing under the lock means a change arriving during the pass gets a
            // later pass of its own instead of being lost.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_PASSWORD)) != 0) {
            updateLiveDataRegistration(FIELD_PASSWORD, password);
            String text = password != null ? password.getValue() : null;
            // Skipping setText when the view already shows the value keeps the cursor where it is
            // and stops the watcher from sending the same text back; a null value leaves the
            // field's text untouched.
            if (text != null && !text.equals(String.valueOf(resetPasswordStep3PasswordEditText.getText()))) {
                resetPasswordStep3PasswordEditText.setText(text);
            }
            // The rules view gets the value on every pass of this section, null included.
            resetPasswordStep3PasswordStrength.setPassword(text);
        }
        if (all || (flags & (1L << FIELD_PASSWORD_ERROR)) != 0) {
            updateLiveDataRegistration(FIELD_PASSWORD_ERROR, passwordError);
            CharSequence error = passwordError != null ? passwordError.getValue() : null;
            // An empty message counts as no error: "" clears the error just as null does.
            resetPasswordStep3PasswordEditText.setError(error != null && error.length() > 0 ? error : null);
        }
        if (all || (flags & (1L << FIELD_SUBMIT_ENABLED)) != 0) {
            updateLiveDataRegistration(FIELD_SUBMIT_ENABLED, submitEnabled);
            // Enabled only for a TRUE value; with no value yet, or no view model, the button stays
            // disabled.
            resetPasswordStep3Button.setEnabled(submitEnabled != null && Boolean.TRUE.equals(submitEnabled.getValue()));
        }
    }
}

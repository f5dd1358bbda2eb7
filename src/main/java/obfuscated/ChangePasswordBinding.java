/*
 * Binds the password change screen by turning nine view model flows into live data, one per
 * observed field index, and writing all views in executeBindings. Each field and the view model
 * itself has its own bit in dirtyFlags. Those bits only decide which live data is registered
 * again, and every pass still writes all views. Text typed into the two password fields flows back
 * into the view model through text watchers. The view model then sends the same value back out,
 * and setText skips writing it again when it already matches. setViewModel must run before the
 * fields carry values, because until then every field reads as null.
 */
package obfuscated;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;

import com.google.android.material.textfield.TextInputLayout;

import de.talvovio.meincongstar.core.ui.customviews.PasswordEditText;
import de.talvovio.meincongstar.core.ui.customviews.UsernamePasswordLiveValidationView;
import de.talvovio.meincongstar.features.changepassword.ChangePasswordViewModel;
import de.talvovio.meincongstar.shared.widget.text.SimpleTextWatcher;
import de.talvovio.penny.R;

/**
 * Binds the password change (change_password) to its {@link ChangePasswordViewModel}: the user
 * name, old and new password both ways with their errors, the rules the new one meets, the error
 * of the last attempt, and the button, enabled while the passwords may be sent, which is replaced
 * by a progress bar while the change runs.
 */
public class ChangePasswordBinding extends ViewDataBinding {

    /**
     * Field indices double as the local field ids given to the live data registration and as bit
     * positions in dirtyFlags, so they must stay 0 to FIELD_COUNT - 1.
     */
    private static final int FIELD_OLD_PASSWORD = 0;
    private static final int FIELD_OLD_PASSWORD_ERROR = 1;
    private static final int FIELD_NEW_PASSWORD = 2;
    private static final int FIELD_NEW_PASSWORD_ERROR = 3;
    private static final int FIELD_GENERAL_ERROR = 4;
    private static final int FIELD_USER_NAME = 5;
    private static final int FIELD_SHOW_USER_NAME = 6;
    private static final int FIELD_SUBMIT_ENABLED = 7;
    private static final int FIELD_IN_PROGRESS = 8;
    private static final int FIELD_COUNT = 9;
    /** Bit of the view model variable; the bits below it are the observed fields. */
    private static final long FLAG_VIEW_MODEL = 1L << FIELD_COUNT;

    /** Slot of each view in the array mapBindings returns; slot 0 is the root layout. */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.change_password_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.change_password_username_value, 2);
        VIEWS_WITH_IDS.put(R.id.change_password_input_layout_old_password, 3);
        VIEWS_WITH_IDS.put(R.id.change_password_edit_text_old_password, 4);
        VIEWS_WITH_IDS.put(R.id.change_password_input_layout_new_password, 5);
        VIEWS_WITH_IDS.put(R.id.change_password_edit_text_new_password, 6);
        VIEWS_WITH_IDS.put(R.id.change_password_info_view, 7);
        VIEWS_WITH_IDS.put(R.id.change_password_error, 8);
        VIEWS_WITH_IDS.put(R.id.change_password_progress_bar, 9);
        VIEWS_WITH_IDS.put(R.id.change_password_submit_button, 10);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 11);
    }

    public final Toolbar changePasswordToolbar;
    public final TextView changePasswordUsernameValue;
    public final TextInputLayout changePasswordInputLayoutOldPassword;
    public final PasswordEditText changePasswordEditTextOldPassword;
    public final TextInputLayout changePasswordInputLayoutNewPassword;
    public final PasswordEditText changePasswordEditTextNewPassword;
    public final UsernamePasswordLiveValidationView changePasswordInfoView;
    public final TextView changePasswordError;
    public final ProgressBar changePasswordProgressBar;
    public final Button changePasswordSubmitButton;
    public final ComposeView composeErrorView;

    @Nullable
    private ChangePasswordViewModel viewModel;
    /** The view model's flows as live data, one per observed field. */
    private final LiveData<?>[] fields = new LiveData<?>[FIELD_COUNT];
    /**
     * Starts with all bits set, so the first pass registers every field as if the view model had
     * changed.
     */
    private long dirtyFlags = -1L;

    public static ChangePasswordBinding inflate(LayoutInflater inflater) {
        return new ChangePasswordBinding(null, inflater.inflate(R.layout.change_password, null, false));
    }

    public ChangePasswordBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, VIEWS_WITH_IDS));
    }

    private ChangePasswordBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, FIELD_COUNT);
        this.changePasswordToolbar = (Toolbar) bindings[1];
        this.changePasswordUsernameValue = (TextView) bindings[2];
        this.changePasswordInputLayoutOldPassword = (TextInputLayout) bindings[3];
        this.changePasswordEditTextOldPassword = (PasswordEditText) bindings[4];
        this.changePasswordInputLayoutNewPassword = (TextInputLayout) bindings[5];
        this.changePasswordEditTextNewPassword = (PasswordEditText) bindings[6];
        this.changePasswordInfoView = (UsernamePasswordLiveValidationView) bindings[7];
        this.changePasswordError = (TextView) bindings[8];
        this.changePasswordProgressBar = (ProgressBar) bindings[9];
        this.changePasswordSubmitButton = (Button) bindings[10];
        this.composeErrorView = (ComposeView) bindings[11];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);

        // Typed text goes back into the view model's fields (the inverse of the bindings below).
        changePasswordEditTextOldPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (viewModel != null) {
                    viewModel.getOldPassword().update(editable.toString());
                }
            }
        });
        changePasswordEditTextNewPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (viewModel != null) {
                    viewModel.getNewPassword().update(editable.toString());
                }
            }
        });
        changePasswordSubmitButton.setOnClickListener(view -> {
            // A click before a view model is set does nothing.
            if (viewModel != null) {
                viewModel.changePassword();
            }
        });
        invalidateAll();
    }

    @Nullable
    public ChangePasswordViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ChangePasswordViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel != null) {
            // Each asLiveData call builds a new live data, so the old registrations have to be
            // replaced. The FLAG_VIEW_MODEL bit below makes the next pass do that for all nine
            // fields.
            fields[FIELD_OLD_PASSWORD] = FlowLiveDataConversions.asLiveData(viewModel.getOldPassword().getSource());
            fields[FIELD_OLD_PASSWORD_ERROR] = FlowLiveDataConversions.asLiveData(viewModel.getOldPassword().getError());
            fields[FIELD_NEW_PASSWORD] = FlowLiveDataConversions.asLiveData(viewModel.getNewPassword().getSource());
            fields[FIELD_NEW_PASSWORD_ERROR] = FlowLiveDataConversions.asLiveData(viewModel.getNewPassword().getError());
            fields[FIELD_GENERAL_ERROR] = FlowLiveDataConversions.asLiveData(viewModel.getGeneralError());
            fields[FIELD_USER_NAME] = FlowLiveDataConversions.asLiveData(viewModel.getUserName());
            fields[FIELD_SHOW_USER_NAME] = FlowLiveDataConversions.asLiveData(viewModel.getShowUserName());
            fields[FIELD_SUBMIT_ENABLED] = FlowLiveDataConversions.asLiveData(viewModel.isChangePwButtonEnabled());
            fields[FIELD_IN_PROGRESS] = FlowLiveDataConversions.asLiveData(viewModel.isChangeInProgress());
        } else {
            // With no model every field reads as null, so the texts empty and the button is
            // disabled.
            java.util.Arrays.fill(fields, null);
        }
        synchronized (this) {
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
            // All bits set, including the view model bit, so every field re-registers.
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
            // For example, a change of the new password's error (field 3) sets bit 8.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    /** Registers the field's live data when it or the view model changed, and returns its value. */
    @Nullable
    private Object value(long flags, int field) {
        // With flags 8, only field 3 re-registers. With flags 512 (the view model bit), all fields
        // do. Otherwise the live data already registered is only read.
        if ((flags & (FLAG_VIEW_MODEL | (1L << field))) != 0) {
            updateLiveDataRegistration(field, fields[field]);
        }
        return fields[field] != null ? fields[field].getValue() : null;
    }

    private static void setText(TextView view, @Nullable Object text) {
        // A null value shows as an empty field.
        String value = text != null ? text.toString() : "";
        // Writing the same text again would put the cursor back at the start and fire the text
        // watcher again, which would send the value back to the view model.
        if (!value.equals(String.valueOf(view.getText()))) {
            view.setText(value);
        }
    }

    private static CharSequence errorText(@Nullable Object error) {
        // A null or empty error becomes null, which clears the error of the input layout rather
        // than showing an empty one.
        return error != null && error.toString().length() > 0 ? error.toString() : null;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Copied and cleared under the lock, so a change that arrives while views are written
            // sets its bit for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        setText(changePasswordEditTextOldPassword, value(flags, FIELD_OLD_PASSWORD));
        changePasswordInputLayoutOldPassword.setError(errorText(value(flags, FIELD_OLD_PASSWORD_ERROR)));
        // The user name first, so that the password's rule of differing from it compares with it.
        Object userName = value(flags, FIELD_USER_NAME);
        changePasswordUsernameValue.setText(userName != null ? userName.toString() : null);
        changePasswordInfoView.setUserName(userName != null ? userName.toString() : null);
        Object newPassword = value(flags, FIELD_NEW_PASSWORD);
        setText(changePasswordEditTextNewPassword, newPassword);
        // The info view checks the new password against the rules, using the user name set just
        // above.
        changePasswordInfoView.setPassword(newPassword != null ? newPassword.toString() : null);
        changePasswordInputLayoutNewPassword.setError(errorText(value(flags, FIELD_NEW_PASSWORD_ERROR)));
        CharSequence generalError = errorText(value(flags, FIELD_GENERAL_ERROR));
        changePasswordError.setText(generalError);
        // The general error row is shown only while there is a non-empty error.
        changePasswordError.setVisibility(generalError != null ? View.VISIBLE : View.GONE);
        // Only an exact true shows the user name, so null hides it.
        changePasswordUsernameValue.setVisibility(Boolean.TRUE.equals(value(flags, FIELD_SHOW_USER_NAME)) ? View.VISIBLE : View.GONE);
        changePasswordSubmitButton.setEnabled(Boolean.TRUE.equals(value(flags, FIELD_SUBMIT_ENABLED)));
        // While the change runs, the progress bar takes the place of the submit button and both
        // password inputs are disabled, so they cannot be edited mid-request.
        boolean inProgress = Boolean.TRUE.equals(value(flags, FIELD_IN_PROGRESS));
        changePasswordProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        changePasswordSubmitButton.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        changePasswordInputLayoutOldPassword.setEnabled(!inProgress);
        changePasswordInputLayoutNewPassword.setEnabled(!inProgress);
    }
}

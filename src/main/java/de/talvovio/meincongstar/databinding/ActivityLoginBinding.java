/*
 * Keeps the login screen's views and a LoginViewModel in step in both directions. Text typed into
 * the two edit fields is written into the view model's username and password LiveData, while
 * executeBindings pushes the four observed values (username, password, error text, loading) out to
 * the views. A long dirtyFlags bitmask, guarded by synchronizing on the binding, records what
 * changed: one bit per observed field plus FLAG_VIEW_MODEL, which makes all four blocks rerun.
 * Clicks on the login and forgot-password views go to whichever view model is set when they
 * happen.
 */
package de.talvovio.meincongstar.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.talvovio.meincongstar.features.login.legacy.LoginViewModel;
import de.talvovio.meincongstar.shared.widget.text.SimpleTextWatcher;
import de.talvovio.penny.R;

/**
 * Binds the login screen (activity_login) to its {@link LoginViewModel}: user name and password
 * both ways, the error text, the progress while logging in and the two buttons.
 */
public class ActivityLoginBinding extends ViewDataBinding {

    /**
     * Each id is both the local field passed to updateLiveDataRegistration and the bit index
     * onFieldChange sets in dirtyFlags, so username is bit value 1, password 2, error text 4 and
     * loading 8.
     */
    private static final int FIELD_USERNAME = 0;
    private static final int FIELD_PASSWORD = 1;
    private static final int FIELD_ERROR_TEXT = 2;
    private static final int FIELD_LOADING = 3;
    /** Bit of the view model variable; the bits below it are the observed fields. */
    private static final long FLAG_VIEW_MODEL = 1L << 4;

    /**
     * Slot of each view in the array mapBindings returns; slot 0 is the root layout.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Slots 1 to 6 must match the casts in the private constructor; slot 0 is the root, which
        // is why mapBindings is asked for 7.
        VIEWS_WITH_IDS.put(R.id.login_username_text, 1);
        VIEWS_WITH_IDS.put(R.id.login_password_text, 2);
        VIEWS_WITH_IDS.put(R.id.login_error_text, 3);
        VIEWS_WITH_IDS.put(R.id.login_button, 4);
        VIEWS_WITH_IDS.put(R.id.login_progress, 5);
        VIEWS_WITH_IDS.put(R.id.login_forgot_password, 6);
    }

    public final EditText loginUsernameText;
    public final EditText loginPasswordText;
    public final TextView loginErrorText;
    public final Button loginButton;
    public final ProgressBar loginProgress;
    public final TextView loginForgotPassword;

    @Nullable
    private LoginViewModel loginViewModel;
    /**
     * Starting at -1 sets all 64 bits, so the first executeBindings runs every block.
     */
    private long dirtyFlags = -1L;

    public ActivityLoginBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private ActivityLoginBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of local fields the base class tracks, one per FIELD_ id.
        super(bindingComponent, root, 4);
        this.loginUsernameText = (EditText) bindings[1];
        this.loginPasswordText = (EditText) bindings[2];
        this.loginErrorText = (TextView) bindings[3];
        this.loginButton = (Button) bindings[4];
        this.loginProgress = (ProgressBar) bindings[5];
        this.loginForgotPassword = (TextView) bindings[6];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);

        // Typed text goes back into the view model's fields (the inverse of the bindings below).
        loginUsernameText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (loginViewModel != null) writeBack(loginViewModel.getUsername(), editable);
            }
        });
        loginPasswordText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (loginViewModel != null) writeBack(loginViewModel.getPassword(), editable);
            }
        });
        loginButton.setOnClickListener(view -> {
            if (loginViewModel != null) loginViewModel.login(view);
        });
        loginForgotPassword.setOnClickListener(view -> {
            if (loginViewModel != null) loginViewModel.onForgotPasswordClicked();
        });
        // The first pass runs with no view model: texts become null, the error and progress views
        // are hidden and the button is enabled.
        invalidateAll();
    }

    /**
     * Skipping equal values stops typed text from echoing back: setValue would notify the
     * observer, mark the field dirty and set the same text again. A null value differs from "", so
     * the first empty edit does store "".
     */
    private static void writeBack(MutableLiveData<String> field, Editable editable) {
        String text = editable.toString();
        if (!text.equals(field.getValue())) {
            field.setValue(text);
        }
    }

    @Nullable
    public LoginViewModel getLoginViewModel() {
        return loginViewModel;
    }

    /**
     * Sets only FLAG_VIEW_MODEL, which executeBindings reads as rebind everything; that also moves
     * each LiveData registration to the new model's objects, or drops it when the model is null.
     */
    public void setLoginViewModel(@Nullable LoginViewModel loginViewModel) {
        this.loginViewModel = loginViewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so the model can only be set through setLoginViewModel.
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
            // Returning true makes the base class request a rebind. Example: a new loading value
            // arrives as localFieldId 3, ORs in 8, and the next pass reruns only the loading
            // block.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Reading and clearing in one locked step means a change that arrives while the views
            // are being set leaves its bit for the next pass instead of being lost.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        LoginViewModel viewModel = loginViewModel;
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_USERNAME)) != 0) {
            LiveData<String> username = viewModel != null ? viewModel.getUsername() : null;
            // Registering the current object means a replaced view model no longer drives this
            // field; LiveData changes reach onFieldChange only while a lifecycle owner is set on
            // the binding.
            updateLiveDataRegistration(FIELD_USERNAME, username);
            TextViewBindingAdapter.setText(loginUsernameText, username != null ? username.getValue() : null);
        }
        if (all || (flags & (1L << FIELD_PASSWORD)) != 0) {
            LiveData<String> password = viewModel != null ? viewModel.getPassword() : null;
            updateLiveDataRegistration(FIELD_PASSWORD, password);
            TextViewBindingAdapter.setText(loginPasswordText, password != null ? password.getValue() : null);
        }
        if (all || (flags & (1L << FIELD_ERROR_TEXT)) != 0) {
            LiveData<String> errorText = viewModel != null ? viewModel.getErrorText() : null;
            updateLiveDataRegistration(FIELD_ERROR_TEXT, errorText);
            String error = errorText != null ? errorText.getValue() : null;
            loginErrorText.setText(error);
            // Visibility depends only on null: an empty string keeps the error view visible, with
            // no text.
            loginErrorText.setVisibility(error == null ? View.GONE : View.VISIBLE);
        }
        if (all || (flags & (1L << FIELD_LOADING)) != 0) {
            LiveData<Boolean> loading = viewModel != null ? viewModel.getLoading() : null;
            updateLiveDataRegistration(FIELD_LOADING, loading);
            // A null source or null value counts as not loading; while loading is TRUE the button
            // is disabled, so no second login can be started from it.
            boolean isLoading = loading != null && Boolean.TRUE.equals(loading.getValue());
            loginProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            loginButton.setEnabled(!isLoading);
        }
    }
}

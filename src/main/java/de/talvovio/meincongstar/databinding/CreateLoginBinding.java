/*
 * Binds the six views of the login-creation screen to a CreateLoginViewModel. The constructor
 * takes the views from their slots, hooks both text fields up for write-back and routes the
 * continue click to whatever model is current. setViewModel stores the model, adds error display
 * and the model's focus listener to both fields, then calls rebind. bind() reads the four observed
 * model values by field slot and pushes them into the views. The loading value both shows the
 * progress bar and disables the continue button.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginViewModel;
import de.talvovio.meincongstar.shared.ui.customviews.InputRulesLiveValidationView;
import de.talvovio.penny.R;

/**
 * Binds the login data of a new customer (create_login) to its {@link CreateLoginViewModel}: user
 * name and password both ways (their validation errors shown at them), the rules of the field in
 * focus checked against the input, and the progress while the backend checks them.
 */
public class CreateLoginBinding extends ScreenBinding {

    /**
     * Four field slots, 0 to 3, which matches the count of 4 given to the superclass constructor;
     * each is the first argument of one observe call in bind().
     */
    private static final int FIELD_USERNAME = 0;
    private static final int FIELD_PASSWORD = 1;
    private static final int FIELD_INPUT_RULES = 2;
    private static final int FIELD_LOADING = 3;

    /**
     * Maps layout ids to slots 1 to 6 of the views array; slot 0 is not listed here, so the 7
     * passed to super covers indices 0 to 6.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.create_login_progress, 2);
        VIEWS_WITH_IDS.put(R.id.create_login_username_value, 3);
        VIEWS_WITH_IDS.put(R.id.create_login_password_value, 4);
        VIEWS_WITH_IDS.put(R.id.create_login_input_rules, 5);
        VIEWS_WITH_IDS.put(R.id.create_login_continue, 6);
    }

    public final Toolbar toolbar;
    public final ProgressBar createLoginProgress;
    public final EditText createLoginUsernameValue;
    public final EditText createLoginPasswordValue;
    public final InputRulesLiveValidationView createLoginInputRules;
    public final Button createLoginContinue;

    @Nullable
    private CreateLoginViewModel viewModel;

    public CreateLoginBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 7, VIEWS_WITH_IDS, 4);
        toolbar = (Toolbar) views[1];
        createLoginProgress = (ProgressBar) views[2];
        createLoginUsernameValue = (EditText) views[3];
        createLoginPasswordValue = (EditText) views[4];
        createLoginInputRules = (InputRulesLiveValidationView) views[5];
        createLoginContinue = (Button) views[6];
        // The lambdas read viewModel when they run, not when they are made, so write-back always
        // targets the model set last and yields null while none is set.
        writeBack(createLoginUsernameValue, () -> viewModel != null ? viewModel.getUsername() : null);
        writeBack(createLoginPasswordValue, () -> viewModel != null ? viewModel.getPassword() : null);
        // A click before any model is set does nothing.
        createLoginContinue.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onContinueClicked();
        });
        invalidateAll();
    }

    @Nullable
    public CreateLoginViewModel getViewModel() {
        return viewModel;
    }

    /**
     * A null model only clears the field: the error display and focus listeners of the previous
     * model stay on both EditTexts.
     */
    public void setViewModel(@Nullable CreateLoginViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel != null) {
            showErrorsAt(viewModel.getValidationController(), viewModel.getUsername(), createLoginUsernameValue);
            showErrorsAt(viewModel.getValidationController(), viewModel.getPassword(), createLoginPasswordValue);
            createLoginUsernameValue.setOnFocusChangeListener(viewModel.getFocusListener());
            createLoginPasswordValue.setOnFocusChangeListener(viewModel.getFocusListener());
        }
        rebind();
    }

    @Override
    protected void bind() {
        // A local copy, so the whole pass reads one model even if setViewModel runs in between.
        CreateLoginViewModel model = viewModel;
        String username = observe(FIELD_USERNAME, model != null ? model.getUsername() : null);
        String password = observe(FIELD_PASSWORD, model != null ? model.getPassword() : null);
        setText(createLoginUsernameValue, username);
        setText(createLoginPasswordValue, password);
        // The rules view gets the rule type plus the current user name and password, so it can
        // check both inputs against those rules on every bind.
        createLoginInputRules.setType(observe(FIELD_INPUT_RULES, model != null ? model.getInputRules() : null));
        createLoginInputRules.setUserName(username);
        createLoginInputRules.setPassword(password);
        // Boolean.TRUE.equals counts a null model or an unset value as not loading, e.g. null
        // gives hidden progress and an enabled continue button.
        boolean loading = Boolean.TRUE.equals(observe(FIELD_LOADING, model != null ? model.getLoading() : null));
        setVisible(createLoginProgress, loading);
        createLoginContinue.setEnabled(!loading);
    }
}

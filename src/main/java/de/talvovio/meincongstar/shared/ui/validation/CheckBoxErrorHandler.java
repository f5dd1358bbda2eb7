/*
 * Shows and clears validation errors for a checkbox by writing the message into a separate label
 * and recoloring the checkbox button. The label's id comes from the violated rule, and only a
 * CheckedWithErrorViewRule carries one. The lookup starts at the root view, so the label can sit
 * anywhere in the window. Call displayError and stopDisplayingError for the same error so the
 * label and tint go back to their normal state.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.rule.CheckedWithErrorViewRule;

import de.talvovio.penny.R;

public class CheckBoxErrorHandler extends ValidationErrorHandler<AppCompatCheckBox> {

    public CheckBoxErrorHandler(ValidationController controller, AppCompatCheckBox checkBox) {
        super(controller, checkBox);
    }

    /**
     * Resolves the color resource into a ColorStateList through the controller's context.
     */
    @SuppressLint("RestrictedApi")
    private void applyTintColor(int colorId) {
        // The button tint is left untouched on API 21 and 22
        int sdk = Build.VERSION.SDK_INT;
        if (sdk != Build.VERSION_CODES.LOLLIPOP && sdk != Build.VERSION_CODES.LOLLIPOP_MR1) {
            view.setSupportButtonTintList(ContextCompat.getColorStateList(getContext(), colorId));
        }
    }

    private Context getContext() {
        return controller.getContext();
    }

    /**
     * Returns null when the rule is of another type or when no view under the root has that id.
     */
    private TextView findErrorView(OccurredError error) {
        Rule<?> violatedRule = error.getViolatedRule();

        if (violatedRule instanceof CheckedWithErrorViewRule) {
            int errorViewID = ((CheckedWithErrorViewRule) violatedRule).getErrorViewId();
            return view.getRootView().findViewById(errorViewID);
        }

        return null;
    }

    @Override
    public void displayError(OccurredError error) {
        String errorMessage = error.getMessage();

        TextView errorView = findErrorView(error);

        // A null or empty message changes nothing. A missing label still gets the error tint
        // below; only the text is lost.
        if (!TextUtils.isEmpty(errorMessage)) {
            if (errorView != null) {
                errorView.setText(errorMessage);
                errorView.setVisibility(View.VISIBLE);
            } else {
                timber.log.Timber.w("Error text view of checkbox is null. It is not possible to show the error message.");
            }

            applyTintColor(R.color.checkbox_color_error);
        }
    }

    @Override
    public View getErrorMessageView(OccurredError error) {
        View errorView = findErrorView(error);
        // Falls back to the checkbox itself, so callers always get a view.
        return (errorView == null) ? view : errorView;
    }

    @Override
    public void stopDisplayingError(OccurredError error) {
        TextView errorView = findErrorView(error);
        if (errorView != null) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }

        // Runs even when no label was found, so the normal tint comes back in every case.
        applyTintColor(R.color.checkbox_color);
    }
}

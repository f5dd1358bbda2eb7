/*
 * Shows and clears validation errors for a switch through a separate label. The label's id comes
 * from a CheckedWithErrorViewRule and is looked up from the root view. Unlike the checkbox and
 * radio group handlers, it never changes the switch's own colors, so the label is the only sign of
 * an error.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.rule.CheckedWithErrorViewRule;

import timber.log.Timber;

public class SwitchCompatErrorHandler extends ValidationErrorHandler<SwitchCompat> {
    public SwitchCompatErrorHandler(ValidationController controller, SwitchCompat switchCompat) {
        super(controller, switchCompat);
    }

    /**
     * Returns null when the rule carries no view id or when nothing under the root has that id.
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

        // A null or empty message changes nothing.
        if (!TextUtils.isEmpty(errorMessage)) {
            if (errorView != null) {
                errorView.setText(errorMessage);
                errorView.setVisibility(View.VISIBLE);
            } else {
                Timber.w("Error text view of switch is null. It is not possible to show the error message.");
            }

        }
    }

    @Override
    public View getErrorMessageView(OccurredError error) {
        View errorView = findErrorView(error);
        // Falls back to the switch itself, so callers always get a view.
        return (errorView == null) ? view : errorView;
    }

    @Override
    public void stopDisplayingError(OccurredError error) {
        TextView errorView = findErrorView(error);
        // Clearing blanks and hides the label, and View.GONE frees its layout space.
        if (errorView != null) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }
    }
}

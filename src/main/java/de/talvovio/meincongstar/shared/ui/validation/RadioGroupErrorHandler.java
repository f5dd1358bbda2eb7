/*
 * Shows and clears validation errors for a radio group. It writes the message into a separate
 * label and recolors the text of the group's radio buttons. The label's id comes from a
 * CheckedWithErrorViewRule and is looked up from the root view. Unlike the base default, it
 * focuses the group itself rather than the label.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.rule.CheckedWithErrorViewRule;

import de.talvovio.penny.R;

public class RadioGroupErrorHandler extends ValidationErrorHandler<RadioGroup> {

    public RadioGroupErrorHandler(ValidationController controller, RadioGroup radioGroup) {
        super(controller, radioGroup);
    }

    private void applyTextColor(int colorId) {
        // Only direct children are recolored, so radio buttons nested inside another layout keep
        // their color. The color is resolved through the controller's context for each button.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof RadioButton) {
                ((RadioButton) view.getChildAt(i)).setTextColor(ContextCompat.getColor(controller.getContext(), colorId));
            }
        }
    }

    /**
     * Returns null when the rule carries no view id or when no view under the root has that id.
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

        // A null or empty message changes nothing. A missing label still switches the buttons to
        // the error color.
        if (!TextUtils.isEmpty(errorMessage)) {
            if (errorView != null) {
                errorView.setText(errorMessage);
                errorView.setVisibility(View.VISIBLE);
            } else {
                timber.log.Timber.w("Error text view of checkbox is null. It is not possible to show the error message.");
            }

            applyTextColor(R.color.error_color);
        }
    }

    @Override
    public View getViewToFocus(OccurredError error) {
        // Returns the group even when a label exists, where the base class would return the label.
        return view;
    }

    @Override
    public View getErrorMessageView(OccurredError error) {
        View errorView = findErrorView(error);
        return (errorView == null) ? view : errorView;
    }

    @Override
    public void stopDisplayingError(OccurredError error) {
        TextView errorView = findErrorView(error);
        if (errorView != null) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }

        // Restores text_color_white in every case, whatever color the buttons had before the
        // error.
        applyTextColor(R.color.text_color_white);
    }

}

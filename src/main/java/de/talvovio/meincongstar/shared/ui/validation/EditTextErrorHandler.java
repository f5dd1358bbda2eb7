/*
 * Shows validation errors on a text field. It prefers an enclosing TextInputLayout found through
 * the controller and falls back to the field's own error when there is none.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

class EditTextErrorHandler extends ValidationErrorHandler<EditText> {

    public EditTextErrorHandler(ValidationController controller, EditText editText) {
        super(controller, editText);
    }

    private TextInputLayout getAncestorLayout(View view) {
        return controller.getAncestorOfType(TextInputLayout.class, view);
    }

    @Override
    public void displayError(OccurredError error) {
        String errorMessage = error.getMessage();
        TextInputLayout textInputLayout = getAncestorLayout(view);

        // A null or empty message displays nothing, and any earlier error stays shown.
        if (!TextUtils.isEmpty(errorMessage)) {
            if (textInputLayout == null) {
                view.setError(errorMessage);
            } else {
                textInputLayout.setError(errorMessage);
            }
        }
    }

    @Override
    public View getErrorMessageView(OccurredError error) {
        View ancestorView = getAncestorLayout(view);
        // Returns the layout when one exists, so the labeled field as a whole becomes the target.
        return (ancestorView == null) ? view : ancestorView;
    }

    @Override
    public void stopDisplayingError(OccurredError error) {
        TextInputLayout parent = getAncestorLayout(view);
        if (parent == null) {
            view.setError(null);
            return;
        }
        parent.setError(null);
        // Also switches off the layout's error area, which setError(null) alone leaves enabled.
        parent.setErrorEnabled(false);
    }
}

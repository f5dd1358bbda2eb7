/*
 * Shows and clears validation errors on one TextView through its own error indicator, and gives
 * that same TextView as the message view for every error.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows errors with the TextView's own error indicator.
 */
public class TextViewErrorHandler extends ValidationErrorHandler<TextView> {

    public TextViewErrorHandler(ValidationController controller, TextView textView) {
        super(controller, textView);
    }

    @Override
    void displayError(OccurredError error) {
        String errorMessage = error.getMessage();
        // An error without message text leaves the indicator as it is, so an earlier message stays
        // shown.
        if (!TextUtils.isEmpty(errorMessage)) {
            view.setError(errorMessage);
        }
    }

    @Override
    View getErrorMessageView(OccurredError error) {
        return view;
    }

    @Override
    void stopDisplayingError(OccurredError error) {
        view.setError(null);
    }
}

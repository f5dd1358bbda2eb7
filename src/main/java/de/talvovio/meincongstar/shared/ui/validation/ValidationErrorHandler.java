/*
 * The base for per-view error display. Each subclass keeps the controller and the view it
 * decorates, and decides where a message appears and which view takes focus.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.view.View;

public abstract class ValidationErrorHandler<VIEW_TYPE extends View> {
    protected final ValidationController controller;
    protected final VIEW_TYPE view;

    protected ValidationErrorHandler(ValidationController controller, VIEW_TYPE view) {
        this.controller = controller;
        this.view = view;
    }

    abstract void displayError(OccurredError error);

    abstract View getErrorMessageView(OccurredError error);

    /**
     * Defaults to the message view; a subclass can override this to focus a different view.
     */
    public View getViewToFocus(OccurredError error) {
        return getErrorMessageView(error);
    }

    abstract void stopDisplayingError(OccurredError error);
}

/*
 * Reports each finished text edit of one field to the controller, passing the field itself.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.text.Editable;
import android.widget.EditText;

import de.talvovio.meincongstar.shared.widget.text.SimpleTextWatcher;

class EditTextWatcher extends SimpleTextWatcher implements Watcher {
    private final ValidationController controller;
    private final EditText editText;

    EditTextWatcher(ValidationController controller, EditText editText) {
        this.controller = controller;
        this.editText = editText;
    }

    @Override
    public void bind() {
        // This watcher is added alongside any other text watchers, and unbind removes only this
        // one.
        editText.addTextChangedListener(this);
    }

    @Override
    public Object getWatchedTarget() {
        return editText;
    }

    @Override
    public void unbind() {
        editText.removeTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after each change has been applied to the text, so the controller sees the new
        // content.
        controller.viewStateChanged(editText);
    }
}

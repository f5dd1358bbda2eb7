/*
 * Forwards each checked-state change of one checkbox to the controller, passing the checkbox
 * itself rather than the callback's button.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

class CheckBoxWatcher implements Watcher, CompoundButton.OnCheckedChangeListener {
    private final ValidationController controller;
    private final AppCompatCheckBox checkBox;

    CheckBoxWatcher(ValidationController controller, AppCompatCheckBox checkBox) {
        this.controller = controller;
        this.checkBox = checkBox;
    }

    @Override
    public void bind() {
        // A checkbox holds a single checked-change listener, so this replaces any listener set
        // earlier.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public Object getWatchedTarget() {
        return checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        controller.viewStateChanged(checkBox);
    }

    @Override
    public void unbind() {
        // Clears whatever listener is installed at this point, not only this one.
        checkBox.setOnCheckedChangeListener(null);
    }
}

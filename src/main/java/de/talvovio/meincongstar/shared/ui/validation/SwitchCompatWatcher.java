/*
 * Forwards each checked-state change of one switch to the controller, passing the switch itself
 * rather than the callback's button.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchCompatWatcher implements Watcher, CompoundButton.OnCheckedChangeListener {
    private final ValidationController controller;
    private final SwitchCompat switchCompat;

    public SwitchCompatWatcher(ValidationController controller, SwitchCompat switchCompat) {
        this.controller = controller;
        this.switchCompat = switchCompat;
    }


    @Override
    public void bind() {
        // The switch holds only one checked-change listener, so this replaces any listener already
        // set.
        switchCompat.setOnCheckedChangeListener(this);
    }

    @Override
    public Object getWatchedTarget() {
        return switchCompat;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        controller.viewStateChanged(switchCompat);
    }

    @Override
    public void unbind() {
        // Clears whatever listener is set at this point, including one installed after bind.
        switchCompat.setOnCheckedChangeListener(null);
    }
}

/*
 * Forwards checked-state changes to the listener held in the chip's field e. The field is read on
 * every change, so a listener set later is used; while it is null, the event is dropped.
 */
package obfuscated;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedChangeRelay implements CompoundButton.OnCheckedChangeListener {

    public final Chip chip;

    public ChipCheckedChangeRelay(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this.chip.e;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}

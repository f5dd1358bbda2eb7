package de.talvovio.meincongstar.shared.widget.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} for listeners that only need the text after a change.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // only afterTextChanged matters to subclasses
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // only afterTextChanged matters to subclasses
    }

    @Override
    public abstract void afterTextChanged(Editable s);
}

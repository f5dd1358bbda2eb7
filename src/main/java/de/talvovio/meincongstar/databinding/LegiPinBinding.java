package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.textfield.TextInputLayout;

import de.talvovio.meincongstar.shared.ui.customviews.InfoTextView;
import de.talvovio.penny.R;

/**
 * The views of the legitimation PIN screen (legi_pin): the note on locked data, the PIN and the
 * input for a new one. Its activity and presenter drive them.
 */
public class LegiPinBinding extends ScreenBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.legi_pin_attention, 2);
        VIEWS_WITH_IDS.put(R.id.legi_pin_container, 3);
        VIEWS_WITH_IDS.put(R.id.legi_pin_value, 4);
        VIEWS_WITH_IDS.put(R.id.legi_pin_input_layout, 5);
        VIEWS_WITH_IDS.put(R.id.legi_pin_edit_text, 6);
    }

    public final Toolbar toolbar;
    public final InfoTextView legiPinAttention;
    public final LinearLayout legiPinContainer;
    public final TextView legiPinValue;
    public final TextInputLayout legiPinInputLayout;
    public final EditText legiPinEditText;

    public LegiPinBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 7, VIEWS_WITH_IDS, 0);
        toolbar = (Toolbar) views[1];
        legiPinAttention = (InfoTextView) views[2];
        legiPinContainer = (LinearLayout) views[3];
        legiPinValue = (TextView) views[4];
        legiPinInputLayout = (TextInputLayout) views[5];
        legiPinEditText = (EditText) views[6];
        invalidateAll();
    }

    @Override
    protected void bind() {
        // nothing is bound: the activity and its presenter set the views
    }
}

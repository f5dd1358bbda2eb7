package de.talvovio.meincongstar.databinding;

import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.helpandservice.privacy.OptInViewModel;
import de.talvovio.penny.R;

/**
 * Binds the tracking consent (opt_in) to the {@link OptInViewModel}: the text with its links
 * (choose settings, refuse) and the button that agrees.
 */
public class OptInBinding extends ScreenBinding {

    private static final int FIELD_LINK_TEXT = 0;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.opt_in_text, 2);
        VIEWS_WITH_IDS.put(R.id.opt_in_accept, 3);
    }

    public final Toolbar toolbar;
    public final TextView optInText;
    public final Button optInAccept;

    @Nullable
    private OptInViewModel viewModel;

    public OptInBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 4, VIEWS_WITH_IDS, 1);
        toolbar = (Toolbar) views[1];
        optInText = (TextView) views[2];
        optInAccept = (Button) views[3];
        optInText.setMovementMethod(LinkMovementMethod.getInstance());
        optInAccept.setOnClickListener(view -> {
            if (viewModel != null) viewModel.saveConsent(true);
        });
        invalidateAll();
    }

    @Nullable
    public OptInViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable OptInViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void bind() {
        OptInViewModel model = viewModel;
        setText(optInText, observe(FIELD_LINK_TEXT, model != null ? model.getLinkText() : null));
    }
}

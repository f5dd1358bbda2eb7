/*
 * Looks up the opt-in screen's three views by id instead of through a mapped binding array, and
 * makes the text's links tappable. An accept tap goes to the view model as saveConsent(true).
 * bindAll puts the view model's link text into the text view through one observe slot, which
 * matches the 1 given to the superclass.
 */
package de.talvovio.meincongstar.databinding;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.helpandservice.privacy.OptInViewModel;
import de.talvovio.penny.R;

/**
 * Binds the privacy opt-in (opt_in) to the {@link OptInViewModel}: the text whose links deny or
 * configure the consent, and the button that accepts it.
 */
public class OptInBinding extends LegacyViewDataBinding {

    public final Toolbar toolbar;
    public final TextView optInText;
    public final Button optInAcceptButton;

    @Nullable
    private OptInViewModel viewModel;

    @NonNull
    public static OptInBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root comes back unattached and
        // without layout params from a parent.
        return new OptInBinding(null, inflater.inflate(R.layout.opt_in, null, false));
    }

    public OptInBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.optInText = root.findViewById(R.id.opt_in_text);
        this.optInAcceptButton = root.findViewById(R.id.opt_in_accept_button);
        // The links in the text only react to taps with a movement method.
        optInText.setMovementMethod(LinkMovementMethod.getInstance());
        root.setTag(null);
        setRootTag(root);
        // Reads viewModel on each tap, so taps made before setViewModel are ignored.
        optInAcceptButton.setOnClickListener(view -> {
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
        variableChanged();
    }

    @Override
    protected void bindAll() {
        OptInViewModel model = viewModel;
        // With no view model, null is handed to observe for slot 0.
        bindText(optInText, observe(0, model != null ? model.getLinkText() : null));
    }
}

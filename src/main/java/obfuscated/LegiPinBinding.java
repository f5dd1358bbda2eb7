/*
 * Declares the legitimation PIN screen's views and its view model slot, but leaves the binding
 * logic to a subclass. inflate always builds a LegiPinFragmentBinding from the legi_pin_fragment
 * layout. That subclass fills viewModel through setViewModel and reacts to the observed fields.
 */
package obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import de.talvovio.meincongstar.core.ui.customviews.InfoTextView;
import de.talvovio.meincongstar.features.legipin.LegiPinLiveValidationView;
import de.talvovio.meincongstar.features.legipin.LegiPinViewModel;
import de.talvovio.penny.R;

/**
 * The views of the current app's legitimation PIN screen (legi_pin_fragment) and its view model;
 * {@link LegiPinFragmentBinding} binds them.
 */
public abstract class LegiPinBinding extends ViewDataBinding {
    public final LegiPinLiveValidationView liveValidationView;
    public final ComposeView composeErrorView;
    public final InfoTextView attentionView;
    public final LinearLayout contentLayout;
    public final InfoTextView infoView;
    public final EditText pinEditText;
    public final TextInputLayout pinInputLayout;
    public final Toolbar legiPinToolbar;
    public final TextView pinTextView;
    /**
     * Protected so the subclass's setViewModel can store the model; null until it is set.
     */
    @Nullable
    protected LegiPinViewModel viewModel;

    protected LegiPinBinding(DataBindingComponent bindingComponent, View root, LegiPinLiveValidationView liveValidationView,
                             ComposeView composeErrorView, InfoTextView attentionView, LinearLayout contentLayout, InfoTextView infoView,
                             EditText pinEditText, TextInputLayout pinInputLayout, Toolbar legiPinToolbar, TextView pinTextView) {
        // Seven observable fields are tracked on behalf of the subclass.
        super(bindingComponent, root, 7);
        this.liveValidationView = liveValidationView;
        this.composeErrorView = composeErrorView;
        this.attentionView = attentionView;
        this.contentLayout = contentLayout;
        this.infoView = infoView;
        this.pinEditText = pinEditText;
        this.pinInputLayout = pinInputLayout;
        this.legiPinToolbar = legiPinToolbar;
        this.pinTextView = pinTextView;
    }

    /**
     * Declared as the abstract type, but the returned object is always a LegiPinFragmentBinding.
     */
    public static LegiPinBinding inflate(LayoutInflater inflater) {
        return new LegiPinFragmentBinding(null, inflater.inflate(R.layout.legi_pin_fragment, null, false));
    }

    @Nullable
    public LegiPinViewModel getViewModel() {
        // Returns whatever the subclass last stored, which may still be null.
        return viewModel;
    }

    /**
     * Each subclass decides how a new model marks its views for rebinding.
     */
    public abstract void setViewModel(@Nullable LegiPinViewModel viewModel);
}

/*
 * Keeps the Legi PIN screen's views in step with its view model. Seven state flows are registered
 * as observed fields; each change sets its own bit in dirtyFlags, and executeBindings reads and
 * applies only the parts whose bits are set. A new view model sets bit 128 and invalidateAll sets
 * bit 256, and every mask that reads the view model contains both, so either one re-reads every
 * flow. Edits in the PIN field go back to the view model's form field through pinTextListener, and
 * the attention button's click returns through onClick.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;

import de.talvovio.meincongstar.core.ui.customviews.InfoTextView;
import de.talvovio.meincongstar.core.util.DerivedStateFlow;
import de.talvovio.meincongstar.features.legipin.LegiPinLiveValidationView;
import de.talvovio.meincongstar.features.legipin.LegiPinViewModel;
import de.talvovio.penny.R;
import de.talvovio.validation.ValidatedStateFlow;

import java.time.LocalDate;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Data binding for the Legi PIN screen. Each dirtyFlags bit marks one input: 1 pinState, 2
 * legiFlow, 4 birthDateFlow, 8 isEditing, 16 errorValidator, 32 isEditing again, 64
 * buttonVisibleFlow, 128 the view model, 256 a full rebind.
 */
public final class LegiPinFragmentBinding extends LegiPinBinding implements LegiPinClickHandler.ClickListener {
    /**
     * Maps the ids of views with no binding tag to their slot in the array built by mapBindings:
     * toolbar 8, compose error view 9, header 10.
     */
    public static final SparseIntArray idTagMap;
    /**
     * Built with this binding as its listener, so the attention button's click reaches onClick.
     */
    public final LegiPinClickHandler buttonClickListener;
    /**
     * Starts with every bit set. The constructor's invalidateAll then replaces it with 256, the
     * full-rebind bit.
     */
    public long dirtyFlags = -1;
    /**
     * Two-way binding for pinEditText. It is attached during the full-rebind pass and fires on
     * text changes to push the text to the view model.
     */
    public final InverseBindingListener pinTextListener;

    @Override
    public final void executeBindings() {
        long dirtyFlags2;
        // The flags are copied and cleared in one locked step. A change callback that fires during
        // this pass then sets a bit for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LegiPinViewModel viewModel2 = this.viewModel;
        String pinString;
        LocalDate birthDate;
        Boolean pinValid;
        boolean pinInvalid;
        String legi;
        CharSequence error;
        Boolean pinButtonVisible;
        Boolean attentionVisible;
        // 511 covers all nine bits. With none set, every value keeps its null or false default and
        // no view below is touched.
        if ((dirtyFlags2 & 511) != 0) {
            // Each mask is 384 (full rebind plus new view model) with one flow's bit added; here
            // 385 = 256 + 128 + 1 for the PIN state.
            if ((dirtyFlags2 & 385) != 0) {
                MutableStateFlow pinState = viewModel2 != null ? viewModel2.legiPin : null;
                // Registers the flow under local id 0, which onFieldChange maps to bit 1. Passing
                // the current flow on each read moves the observation to whichever flow the
                // current view model holds.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, pinState);
                pinString = pinState != null ? (String) pinState.getValue() : null;
            } else {
                pinString = null;
            }
            // 388 = 384 + 4: the birth date flow.
            if ((dirtyFlags2 & 388) != 0) {
                DerivedStateFlow birthDateFlow = viewModel2 != null ? viewModel2.birthDateFlow : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, birthDateFlow);
                birthDate = birthDateFlow != null ? (LocalDate) birthDateFlow.getValue() : null;
            } else {
                birthDate = null;
            }
            // 392 = 384 + 8: the first registration of isEditing.
            if ((dirtyFlags2 & 392) != 0) {
                MutableStateFlow validFlow = viewModel2 != null ? viewModel2.isEditing : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, validFlow);
                pinValid = validFlow != null ? (Boolean) validFlow.getValue() : null;
                // A null editing state counts as not editing, so the content layout is shown.
                pinInvalid = !(pinValid == null ? false : pinValid.booleanValue());
            } else {
                pinValid = null;
                pinInvalid = false;
            }
            // 402 = 384 + 2 + 16, so the form field is fetched when either its source text or its
            // error changed.
            if ((dirtyFlags2 & 402) != 0) {
                ValidatedStateFlow<String> formField = viewModel2 != null ? viewModel2.formField : null;
                // 386 adds bit 2 to the shared 256 + 128. The form field is read once for
                // legiFlow and the error.
                if ((dirtyFlags2 & 386) != 0) {
                    MutableStateFlow<String> legiFlow = formField != null ? formField.getSource() : null;
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 1, legiFlow);
                    legi = legiFlow != null ? (String) legiFlow.getValue() : null;
                } else {
                    legi = null;
                }
                // 400 = 384 + 16: the error flow.
                if ((dirtyFlags2 & 400) != 0) {
                    StateFlow<CharSequence> errorValidator = formField != null ? formField.getError() : null;
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 4, errorValidator);
                    error = errorValidator != null ? errorValidator.getValue() : null;
                } else {
                    error = null;
                }
            } else {
                error = null;
                legi = null;
                }
            // 416 = 384 + 32. The same isEditing flow is registered again, under id 5, and this
            // copy drives the live validation view's visibility.
            if ((dirtyFlags2 & 416) != 0) {
                MutableStateFlow validFlow = viewModel2 != null ? viewModel2.isEditing : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, validFlow);
                pinButtonVisible = validFlow != null ? (Boolean) validFlow.getValue() : null;
            } else {
                pinButtonVisible = null;
            }
            // 448 = 384 + 64: the button visibility flow.
            if ((dirtyFlags2 & 448) != 0) {
                DerivedStateFlow buttonVisibleFlow = viewModel2 != null ? viewModel2.buttonVisibleFlow : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 6, buttonVisibleFlow);
                attentionVisible = buttonVisibleFlow != null ? (Boolean) buttonVisibleFlow.getValue() : null;
            } else {
                attentionVisible = null;
            }
        } else {
            attentionVisible = null;
            pinString = null;
            birthDate = null;
            pinValid = null;
            pinInvalid = false;
            error = null;
            legi = null;
            pinButtonVisible = null;
        }
        // The apply steps reuse the read masks, so a view is set only when its input was re-read
        // in this pass.
        if ((dirtyFlags2 & 388) != 0) {
            this.liveValidationView.setBirthDate(birthDate);
        }
        if ((dirtyFlags2 & 386) != 0) {
            this.liveValidationView.setLegi(legi);
            // The adapter skips text equal to what the view already shows, so re-applying the text
            // the user just typed does nothing.
            TextViewBindingAdapter.setText(this.pinEditText, legi);
        }
        if ((dirtyFlags2 & 416) != 0) {
            // Shown only while isEditing is true; false or null hides it.
            this.liveValidationView.setVisibility(toVisibility(pinButtonVisible));
        }
        if ((dirtyFlags2 & 448) != 0) {
            this.attentionView.setVisibility(toVisibility(attentionVisible));
        }
        // Bit 256 alone: resource texts, icons, the click listener and the text watcher are set
        // once per full rebind, not on each view model change.
        if ((dirtyFlags2 & 256) != 0) {
            this.attentionView.setButtonText(this.attentionView.getResources().getString(R.string.talvovio_contact_button));
            this.attentionView.setExternalAction(false);
            this.attentionView.setExtraIconPadding(this.attentionView.getResources().getDimension(R.dimen.default_horizontal_margin));
            InfoTextView infoTextView = this.attentionView;
            infoTextView.setInfoIcon(AppCompatResources.getDrawable(infoTextView.getContext(), R.drawable.ic_attention_purple));
            this.attentionView.setOnButtonClickListener(this.buttonClickListener);
            InfoTextView infoTextView2 = this.attentionView;
            infoTextView2.setText(infoTextView2.getResources().getString(R.string.legi_pin_attention_content));
            this.attentionView.setWithBorder(true);
            InfoTextView infoTextView3 = this.infoView;
            infoTextView3.setInfoIcon(AppCompatResources.getDrawable(infoTextView3.getContext(), R.drawable.ic_info));
            InfoTextView infoTextView4 = this.infoView;
            infoTextView4.setText(infoTextView4.getResources().getString(R.string.legi_pin_description));
            // Only the inverse-binding slot is filled, so each text change reports back through
            // pinTextListener.
            TextViewBindingAdapter.setTextWatcher(this.pinEditText, null, null, null, this.pinTextListener);
        }
        if ((dirtyFlags2 & 392) != 0) {
            // contentLayout shows the PIN while it is not being edited, and pinInputLayout while it
            // is.
            this.contentLayout.setVisibility(toVisibility(pinInvalid));
            this.pinInputLayout.setVisibility(toVisibility(pinValid));
        }
        if ((dirtyFlags2 & 400) != 0) {
            // A null error clears the message shown by the input layout.
            this.pinInputLayout.setError(error);
        }
        if ((dirtyFlags2 & 385) != 0) {
            TextViewBindingAdapter.setText(this.pinTextView, pinString);
        }
    }

    /** The attention view's button opens the contact page. */
    @Override
    public final void onClick() {
        LegiPinViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.openContact();
        }
    }

    /**
     * Only Boolean.TRUE gives VISIBLE; toVisibility(null) and toVisibility(false) both give GONE,
     * never INVISIBLE.
     */
    private static int toVisibility(Boolean visible) {
        return Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE;
    }

    public LegiPinFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills an 11-slot array, indices 0 to 10, from the root's view tree, using
        // idTagMap for views with no binding tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, idTagMap));
    }

    // The views are looked up once and handed to the base constructor.
    private LegiPinFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] mapBindings) {
        // Slots 0 and 10 are not passed to the base constructor.
        super(bindingComponent, root, (LegiPinLiveValidationView) mapBindings[7], (ComposeView) mapBindings[9], (InfoTextView) mapBindings[1], (LinearLayout) mapBindings[3], (InfoTextView) mapBindings[2], (EditText) mapBindings[6], (TextInputLayout) mapBindings[5], (Toolbar) mapBindings[8], (TextView) mapBindings[4]);
        // Clears the tags that marked these views for mapBindings, now that the lookup is done.
        this.liveValidationView.setTag(null);
        this.attentionView.setTag(null);
        this.contentLayout.setTag(null);
        this.infoView.setTag(null);
        this.pinEditText.setTag(null);
        this.pinInputLayout.setTag(null);
        this.pinTextView.setTag(null);
        ((LinearLayout) mapBindings[0]).setTag(null);
        // Stores this binding on the root view so it can be found from the view later.
        setRootTag(root);
        this.buttonClickListener = new LegiPinClickHandler(this);
        this.pinTextListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                String value = TextViewBindingAdapter.getTextString(LegiPinFragmentBinding.this.pinEditText);
                // The view model is read when the change happens, so edits go to whichever view
                // model is set then. With no view model or no form field, the text is dropped.
                LegiPinViewModel viewModel = LegiPinFragmentBinding.this.viewModel;
                if (viewModel != null) {
                    ValidatedStateFlow<String> formField = viewModel.formField;
                    if (formField != null) {
                        // Through the field, so a change clears an error it resolves.
                        formField.update(value);
                    }
                }
            }
        };
        // Schedules the first full bind, which is what sets up the static content and the text
        // watcher.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigned, not OR-ed. Pending bits are subsumed because every view-model mask also
            // contains 256.
            this.dirtyFlags = 256;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Id 4 is the view model variable, the same id passed to notifyPropertyChanged. Any other
        // id returns false, reporting it as unknown to this binding.
        if (4 != variableId) {
            return false;
        }
        setViewModel((LegiPinViewModel) variable);
        return true;
    }

    @Override
    public final void setViewModel(LegiPinViewModel viewModel2) {
        // The field is set before the bit, so the pass requested below reads the new view model.
        this.viewModel = viewModel2;
        synchronized (this) {
            this.dirtyFlags |= 128;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match those passed to updateStateFlowRegistration, and each maps to one dirty
        // bit; for example, id 4, the error flow, sets bit 16. Unknown ids return false, so no
        // rebind is requested.
        switch (localFieldId) {
            case 0:
                boolean onFieldChange = onChangeViewModelPinState(object, fieldId);
                return onFieldChange;
            case 1:
                boolean onFieldChange2 = onChangeViewModelFormFieldLegiFlow(object, fieldId);
                return onFieldChange2;
            case 2:
                boolean onFieldChange3 = onChangeViewModelBirthDateFlow(object, fieldId);
                return onFieldChange3;
            case 3:
                boolean onFieldChange4 = onChangeViewModelValidFlow(object, fieldId);
                return onFieldChange4;
            case 4:
                boolean onFieldChange5 = onChangeViewModelFormFieldErrorValidator(object, fieldId);
                return onFieldChange5;
            case 5:
                boolean onFieldChange6 = onChangeViewModelValidFlowVisibility(object, fieldId);
                return onFieldChange6;
            case 6:
                boolean onFieldChange7 = onChangeViewModelButtonVisibleFlow(object, fieldId);
                return onFieldChange7;
            default:
                return false;
        }
    }

    private boolean onChangeViewModelPinState(Object flow, int fieldId) {
        // Any other field id leaves the flags untouched and returns false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModelFormFieldLegiFlow(Object legiFlow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeViewModelBirthDateFlow(Object derivedStateFlow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeViewModelValidFlow(Object flow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeViewModelFormFieldErrorValidator(Object derivedStateFlow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        return true;
    }

    /**
     * Id 5 is the second registration of isEditing. Its own bit 32 lets the live validation
     * visibility refresh without redoing the bit-8 layout switch.
     */
    private boolean onChangeViewModelValidFlowVisibility(Object stateFlow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 32;
        }
        return true;
    }

    private boolean onChangeViewModelButtonVisibleFlow(Object derivedStateFlow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 64;
        }
        return true;
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        idTagMap = sparseIntArray;
        sparseIntArray.put(R.id.legi_pin_toolbar, 8);
        idTagMap.put(R.id.composeErrorView, 9);
        idTagMap.put(R.id.legi_pin_header, 10);
    }
}

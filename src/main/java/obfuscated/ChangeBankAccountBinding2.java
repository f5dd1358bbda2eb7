package obfuscated;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;

import com.google.android.material.textfield.TextInputLayout;

import de.talvovio.meincongstar.core.ui.customviews.InfoTextView;
import de.talvovio.meincongstar.core.ui.customviews.MoreDetailButton;
import de.talvovio.meincongstar.core.util.DerivedStateFlow;
import de.talvovio.meincongstar.core.util.MutableDelegateStateFlow;
import de.talvovio.meincongstar.features.changebankaccount.BankAccountDetailInformation;
import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountViewModel;
import de.talvovio.penny.R;

/**
 * Binding for the change-bank-account layout. Observed values use these dirtyFlags bits, where
 * index n sets bit 1 << n: 0 showBankAccountTitle, 1 acceptSepa error, 2 sepaDetailsVisible, 3
 * customerName, 4 isForeignIban, 5 acceptSepa value, 6 iban error, 7 iban value.
 */
public final class ChangeBankAccountBinding2 extends ChangeBankAccountBinding implements ClickIndexListener.ItemClickHandler {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ClickIndexListener checkboxClickListener;
    public final ClickIndexListener ibanLinkClickListener;
    public ChangeBankAccountBinding2.DetailsToggleListener detailsToggleListener;
    public final ChangeCallback ibanTextListener;
    public final ChangeCallback checkboxListener;
    // one bit per observed field (0x1-0x80), the view model (0x100) and the initial binding (0x200)
    public long dirtyFlags;

    static {
        // These views have no binding expression and sit at slots 11 to 14 of the 15-slot view
        // array; slot 0 is the root layout.
        sViewsWithIds.put(R.id.change_bank_account_toolbar, 11);
        sViewsWithIds.put(R.id.change_bank_account_scroll_view, 12);
        sViewsWithIds.put(R.id.composeErrorView, 13);
        sViewsWithIds.put(R.id.change_bank_account_sepa_title, 14);
    }

    public ChangeBankAccountBinding2(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view,
             BindingMapper.mapBindings(bindingComponent, view, 15, null, ChangeBankAccountBinding2.sViewsWithIds));
    }

    private ChangeBankAccountBinding2(DataBindingComponent bindingComponent, View root, Object[] args) {
        // Each argument index must match the view's slot in the array; a wrong index casts the
        // wrong view.
        super(bindingComponent, root, (TextView) args[4],
              (TextView) args[1], (TextInputLayout) args[2],
              (EditText) args[3], (InfoTextView) args[5], (RelativeLayout) args[6],
              (BankAccountDetailInformation) args[10], (TextView) args[8],
              (MoreDetailButton) args[9], (AppCompatCheckBox) args[7], (Toolbar) args[11],
              (ComposeView) args[13]);
        // Two-way binding: edited IBAN text is written back into the view model. Every step is
        // null-checked, so typing before a view model is bound has no effect.
        this.ibanTextListener = new ChangeCallback() {
            @Override
            public final void onChange() {
                String text = TextViewBindings.getTextString(ChangeBankAccountBinding2.this.accountNumberInput);
                ChangeBankAccountViewModel viewModel = ChangeBankAccountBinding2.this.viewModel;
                if (viewModel != null) {
                    FormField ibanField = viewModel.iban;
                    if (ibanField != null) {
                        MutableStateFlow textProperty = ibanField.value;
                        if (textProperty != null) {
                            textProperty.setValue(text);
                        }
                    }
                }
            }
        };
        // All bits are set while the constructor runs; invalidateAll at the end replaces them with
        // 0x200 alone.
        this.dirtyFlags = 0xffffffffffffffffL;

        this.headerText.setTag(null);
        this.subtitleText.setTag(null);
        this.inputLayout.setTag(null);
        this.accountNumberInput.setTag(null);
        this.infoText.setTag(null);
        this.infoContainer.setTag(null);
        this.accountDetailInformation.setTag(null);
        this.errorText.setTag(null);
        this.moreDetailButton.setTag(null);
        this.confirmCheckBox.setTag(null);
        ((LinearLayout) args[0]).setTag(null);

        // The same write-back for the checkbox's checked state into acceptSepa.
        this.checkboxListener = new ChangeCallback() {
            @Override
            public final void onChange() {
                boolean checked = ChangeBankAccountBinding2.this.confirmCheckBox.isChecked();
                ChangeBankAccountViewModel vm = ChangeBankAccountBinding2.this.viewModel;
                if (vm != null) {
                    FormField acceptSepa = vm.acceptSepa;
                    if (acceptSepa != null) {
                        MutableStateFlow acceptSepaProperty = acceptSepa.value;
                        if (acceptSepaProperty != null) {
                            acceptSepaProperty.setValue(checked);
                        }
                    }
                }
            }
        };

        setRootTag(root);
        // Positions 2 and 1 must match the cases handled in onItemClick.
        this.checkboxClickListener = new ClickIndexListener(this, 2);
        this.ibanLinkClickListener = new ClickIndexListener(this, 1);

        invalidateAll();
    }

    /**
     * The index must equal the one passed when the observable was registered in executeBindings.
     * Unknown indices return false and trigger no rebind.
     */
    @Override
    public final boolean onFieldChange(int localFieldIndex, int flags, Object field) {
        switch (localFieldIndex) {
            case 0: {
                return onChangeShowBankAccountTitle((MutableBooleanState) field, flags);
            }
            case 1: {
                return onChangeAcceptSepaError((MutableBooleanState) field, flags);
            }
            case 2: {
                return onChangeSepaDetailsVisible((MutableStateFlow) field, flags);
            }
            case 3: {
                return onChangeCustomerName((MutableBooleanState) field, flags);
            }
            case 4: {
                return onChangeIsForeignIban((MutableBooleanState) field, flags);
            }
            case 5: {
                return onChangeAcceptSepa((MutableStateFlow) field, flags);
            }
            case 6: {
                return onChangeIbanError((MutableBooleanState) field, flags);
            }
            case 7: {
                return onChangeIban((MutableStateFlow) field, flags);
            }
        }
        return false;
    }

    /**
     * Only field id 0 marks the value dirty; any other id returns false. The helpers below follow
     * the same rule, each with its own bit.
     */
    private boolean onChangeShowBankAccountTitle(MutableBooleanState stateFlow, int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAcceptSepaError(MutableBooleanState stateFlow, int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSepaDetailsVisible(MutableStateFlow stateFlow, int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCustomerName(MutableBooleanState stateFlow, int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsForeignIban(MutableBooleanState stateFlow, int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAcceptSepa(MutableStateFlow stateFlow, int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIbanError(MutableBooleanState stateFlow, int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIban(MutableStateFlow stateFlow, int field) {
        if (field == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Flags are taken and cleared under the lock, and the work runs outside it. A change
        // arriving during the pass sets its bit again for a later pass.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        InputFilter[] inputFilterArray = null;
        String customerNameValue = null;
        boolean sepaDetailsValue = false;
        ChangeBankAccountBinding2.DetailsToggleListener detailsToggleListener1 = null;
        Boolean showBankAccountTitleValue = null;
        Boolean acceptSepaValue = null;
        String ibanValue = null;
        Boolean isForeignIbanValue = null;
        boolean hasAcceptSepaError = false;
        kotlinx.coroutines.flow.d acceptSepaFlow = null;
        kotlinx.coroutines.flow.d ibanFlow = null;
        CharSequence acceptSepaErrorValue = null;
        CharSequence ibanErrorValue = null;

        ChangeBankAccountViewModel viewModel = this.viewModel;
        // Each mask joins 0x200 (initial bind) and 0x100 (new view model) with the value's own
        // bit. Example: 769 = 0x200 | 0x100 | 0x1 for showBankAccountTitle; 1023 covers all ten
        // bits.
        if ((flags & 1023L) != 0L) {
            if ((flags & 769L) != 0L) {
                DerivedStateFlow showBankAccountTitle = viewModel != null ? viewModel.showBankAccountTitle : null;
                // Registers this flow under field index 0 on each pass, so the flow of a newly
                // bound view model is the one observed.
                androidx.databinding.a.a(this, 0, showBankAccountTitle);
                if (showBankAccountTitle != null) {
                    showBankAccountTitleValue = (Boolean) showBankAccountTitle.getValue();
                }
            }
            if ((flags & 802L) != 0L) {
                FormField acceptSepa = viewModel != null ? viewModel.acceptSepa : null;

                // 770 = 768 | 0x2, the acceptSepa error bit; 800 below adds 0x20, the checked
                // value.
                if ((flags & 770L) != 0L) {
                    de.talvovio.validation.DerivedStateFlow acceptSepaError = acceptSepa != null ? acceptSepa.error : null;
                    androidx.databinding.a.a(this, 1, acceptSepaError);
                    if (acceptSepaError != null) {
                        acceptSepaErrorValue = (CharSequence) acceptSepaError.compute.invoke();
                    }
                    // The error line is shown only while the error text is non-null.
                    hasAcceptSepaError = acceptSepaErrorValue != null;
                }

                if ((flags & 800L) != 0L) {
                    MutableStateFlow acceptSepaChecked = acceptSepa != null ? acceptSepa.value : null;
                    androidx.databinding.a.a(this, 5, acceptSepaChecked);
                    if (acceptSepaChecked != null) {
                        acceptSepaValue = (Boolean) acceptSepaChecked.getValue();
                    }
                }

                if ((flags & 768L) != 0L && acceptSepa != null) {
                    acceptSepaFlow = acceptSepa.changes;
                }
            }
            // 768 is only the initial and view-model bits, for values that are read but not
            // observed and so change only when the view model does.
            if ((flags & 768L) != 0L) {
                if (viewModel != null) {
                    inputFilterArray = viewModel.ibanFilters;

                    // The listener is created once and reused; only its view model reference is
                    // replaced. With no view model, null is handed to bindOnClick.
                    detailsToggleListener1 = this.detailsToggleListener;
                    if (detailsToggleListener1 == null) {
                        detailsToggleListener1 = new ChangeBankAccountBinding2.DetailsToggleListener();
                        this.detailsToggleListener = detailsToggleListener1;
                    }
                    detailsToggleListener1.viewModel = viewModel;
                }
            }

            // 960 = 768 | 0x40 | 0x80: IBAN error or IBAN text changed.
            if ((flags & 960L) != 0L) {
                FormField iban = viewModel != null ? viewModel.iban : null;

                if ((flags & 832L) != 0L) {
                    de.talvovio.validation.DerivedStateFlow ibanError = iban != null ? iban.error : null;
                    androidx.databinding.a.a(this, 6, ibanError);
                    if (ibanError != null) {
                        ibanErrorValue = (CharSequence) ibanError.compute.invoke();
                    }
                }

                if ((flags & 896L) != 0L) {
                    MutableStateFlow ibanText = iban != null ? iban.value : null;
                    androidx.databinding.a.a(this, 7, ibanText);
                    if (ibanText != null) {
                        ibanValue = (String) ibanText.getValue();
                    }
                }

                if ((flags & 768L) != 0L && iban != null) {
                    ibanFlow = iban.changes;
                }
            }

            if ((flags & 772L) != 0L) {
                MutableDelegateStateFlow sepaDetailsVisible = viewModel != null ? viewModel.sepaDetailsVisible : null;
                androidx.databinding.a.a(this, 2, sepaDetailsVisible);
                Boolean booleanMaybe1 = null;
                if (sepaDetailsVisible != null) {
                    booleanMaybe1 = (Boolean) sepaDetailsVisible.delegate.getValue();
                }
                // A missing flow or a null value counts as hidden.
                sepaDetailsValue = booleanMaybe1 != null ? booleanMaybe1.booleanValue() : false;
            }

            if ((flags & 776L) != 0L) {
                DerivedStateFlow customerName = viewModel != null ? viewModel.customerName : null;
                androidx.databinding.a.a(this, 3, customerName);
                if (customerName != null) {
                    customerNameValue = (String) customerName.getValue();
                }
            }

            if ((flags & 784L) != 0L) {
                DerivedStateFlow isForeignIban = viewModel != null ? viewModel.isForeignIban : null;
                androidx.databinding.a.a(this, 4, isForeignIban);
                if (isForeignIban != null) {
                    isForeignIbanValue = (Boolean) isForeignIban.getValue();
                }
            }
        }

        // One-time setup. Only invalidateAll sets 0x200, so click handlers, fixed texts and the
        // text watcher are not reattached on later passes.
        if ((flags & 512L) != 0L) {
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.bindOnClick(this.headerText, this.ibanLinkClickListener);
            TextView headerTextView = this.headerText;

            Drawable drawable = AppCompatResources.getDrawable(headerTextView.getContext(), R.drawable.ic_external_tintable);
            Integer colorResId = R.color.secondary;

            String headerTextValue = this.headerText.getResources().getString(R.string.bank_account_use_foreign_iban_link);
            headerTextView.setText(headerTextValue);

            // The tint is applied only when the drawable resource resolved.
            if (drawable != null) {
                DrawableBindingAdapter.setTintedDrawable(headerTextView, drawable, colorResId);
            }
            TextViewBindings.setTextWatcher(accountNumberInput, null, ibanTextListener);
            InfoTextView infoTextView = this.infoText;
            String infoTextVal = infoTextView.getResources().getString(R.string.bank_account_account_holder_message_old);
            infoTextView.setText(infoTextVal);
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.bindOnClick(this.infoContainer, this.checkboxClickListener);

            CompoundButton confirmCheckBox = this.confirmCheckBox;
            ChangeCallback checkedCallback = this.checkboxListener;
            if (checkedCallback == null) {
                confirmCheckBox.setOnCheckedChangeListener(null);
            } else {
                confirmCheckBox.setOnCheckedChangeListener(new CheckedChangeAdapter(checkedCallback));
            }
        }
        // Each view update runs only for its changed bits. Without a view model it receives the
        // null or false defaults from above.
        if ((flags & 784L) != 0L) {
            TextView headerTextView2 = this.headerText;
            int visibility = VisibilityAdapter.toVisibility(isForeignIbanValue);
            headerTextView2.setVisibility(visibility);
        }
        if ((flags & 776L) != 0L) {
            TextViewBindings.setText(subtitleText, customerNameValue);
        }
        if ((flags & 769L) != 0L) {
            int visibility3 = VisibilityAdapter.toVisibility(showBankAccountTitleValue);
            subtitleText.setVisibility(visibility3);
        }
        if ((flags & 832L) != 0L) {
            inputLayout.setError(ibanErrorValue);
        }
        if ((flags & 896L) != 0L) {
            TextViewBindings.setText(this.accountNumberInput, ibanValue);
        }
        if ((flags & 768L) != 0L) {
            accountNumberInput.setFilters(inputFilterArray);
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.bindFlowText(this.accountNumberInput, ibanFlow);
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.bindFlowText(this.errorText, acceptSepaFlow);
            MoreDetailButton moreDetailButton = this.moreDetailButton;
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.bindOnClick(moreDetailButton, detailsToggleListener1);
        }
        if ((flags & 772L) != 0L) {
            this.accountDetailInformation.setShowDetailsContainer(sepaDetailsValue);
        }
        if ((flags & 770L) != 0L) {
            TextViewBindings.setText(errorText, acceptSepaErrorValue);
            ViewVisibilityBindings.setVisibleIf(hasAcceptSepaError, errorText);
        }
        if ((flags & 800L) != 0L) {
            CompoundButtonBindings.setChecked(confirmCheckBox, acceptSepaValue);
        }
    }

    /**
     * Any set bit counts as pending, including the initial 0x200.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 512L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Only variable id 4, the view model, is accepted. cast throws if the value is another
        // type.
        if (4 == variableId) {
            bind(ChangeBankAccountViewModel.class.cast(value));
            return true;
        }
        return false;
    }

    @Override
    public final void bind(ChangeBankAccountViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x100 is part of every mask, so all view-model values are recomputed and re-observed
            // on the next pass.
            this.dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }

    @Override
    public final void onItemClick(int position, View view) {
        switch (position) {
            // Position 1 comes from headerText's listener and position 2 from infoContainer's.
            case 1: {
                ChangeBankAccountViewModel vm = this.viewModel;
                if (vm != null) {
                    vm.openForeignIbanLink(this.root.getContext());
                }
                break;
            }
            case 2: {
                ChangeBankAccountViewModel vm = this.viewModel;
                if (vm != null) {
                    // Flips acceptance the same way tapping the checkbox does. Unlike the
                    // listeners above, acceptSepa and its value are not null-checked here.
                    FormField accepted = vm.acceptSepa;
                    accepted.update(!(Boolean) accepted.value.getValue());
                }

                break;
            }
        }
    }

    /**
     * Expands or collapses a MoreDetailButton and flips sepaDetailsVisible to match.
     */
    public static final class DetailsToggleListener implements View.OnClickListener {
        public ChangeBankAccountViewModel viewModel;

        @Override
        public final void onClick(View view) {
            ChangeBankAccountViewModel vm = this.viewModel;
            MoreDetailButton button = (MoreDetailButton) view;
            boolean expanded = button.expanded;
            Drawable icon = button.iconDrawable;
            // The icon and animator are checked before anything changes, so a missing one throws
            // with the button left as it was.
            if (expanded) {
                if (icon == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                ObjectAnimator collapse = button.collapseAnimator;
                if (collapse == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                button.setText(R.string.more_details);
                button.updateIcon(icon);
                collapse.start();
                button.expanded = false;
            } else {
                if (icon == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                ObjectAnimator expand = button.expandAnimator;
                if (expand == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                button.setText(R.string.fewer_details);
                button.updateIcon(icon);
                expand.start();
                button.expanded = true;
            }
            // executeBindings assigns this listener only a non-null view model.
            MutableDelegateStateFlow sepaDetailsVisible = vm.sepaDetailsVisible;
            // Updating sepaDetailsVisible sets dirty bit 0x4, and the next pass then shows or
            // hides accountDetailInformation.
            sepaDetailsVisible.update(!((Boolean) sepaDetailsVisible.delegate.getValue()).booleanValue());
        }
    }
}

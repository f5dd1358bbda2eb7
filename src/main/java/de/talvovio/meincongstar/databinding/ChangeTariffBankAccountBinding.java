/*
 * Looks up the nine views of the bank account step of a tariff change by id and exposes them as
 * fields. bindAll is empty and no slot is observed, so the screen that holds this binding fills
 * and reads the views itself.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.textfield.TextInputLayout;

import de.talvovio.penny.R;

/**
 * The views of the bank account step of a tariff change (change_tariff_bank_account); the screen
 * fills them and checks the input.
 */
public class ChangeTariffBankAccountBinding extends LegacyViewDataBinding {

    /**
     * Index 0 of the bindings array is kept for the root, so the ids start at 1.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.change_tariff_bank_account_holder_value_container, 1);
        VIEWS_WITH_IDS.put(R.id.change_tariff_bank_account_holder_name, 2);
        VIEWS_WITH_IDS.put(R.id.account_owner_info, 3);
        VIEWS_WITH_IDS.put(R.id.iban_input_layout, 4);
        VIEWS_WITH_IDS.put(R.id.change_tariff_bank_account_iban_value, 5);
        VIEWS_WITH_IDS.put(R.id.foreign_iban_view, 6);
        VIEWS_WITH_IDS.put(R.id.change_tariff_bank_account_terms_accept_sepa, 7);
        VIEWS_WITH_IDS.put(R.id.change_tariff_bank_account_sepa_title, 8);
        VIEWS_WITH_IDS.put(R.id.btn_submit, 9);
    }

    public final LinearLayout changeTariffBankAccountHolderValueContainer;
    public final TextView changeTariffBankAccountHolderName;
    public final ImageView accountOwnerInfo;
    public final TextInputLayout ibanInputLayout;
    public final EditText changeTariffBankAccountIbanValue;
    public final View foreignIbanView;
    public final SwitchCompat changeTariffBankAccountTermsAcceptSepa;
    public final TextView changeTariffBankAccountSepaTitle;
    public final Button btnSubmit;


    public ChangeTariffBankAccountBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 10 entries: the root and the nine id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, VIEWS_WITH_IDS));
    }

    private ChangeTariffBankAccountBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed slots, since bindAll observes nothing.
        super(bindingComponent, root, 0);
        this.changeTariffBankAccountHolderValueContainer = (LinearLayout) bindings[1];
        this.changeTariffBankAccountHolderName = (TextView) bindings[2];
        this.accountOwnerInfo = (ImageView) bindings[3];
        this.ibanInputLayout = (TextInputLayout) bindings[4];
        this.changeTariffBankAccountIbanValue = (EditText) bindings[5];
        // Typed as plain View, so callers reach only View methods on it without a cast.
        this.foreignIbanView = (View) bindings[6];
        this.changeTariffBankAccountTermsAcceptSepa = (SwitchCompat) bindings[7];
        this.changeTariffBankAccountSepaTitle = (TextView) bindings[8];
        this.btnSubmit = (Button) bindings[9];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void bindAll() {
        // The screen sets its views itself.
    }
}

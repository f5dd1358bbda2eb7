/*
 * Looks up the eight views of the new bank account form by id and exposes them as fields. It binds
 * no data: the superclass gets 0 observed slots and bind is empty, so the activity and presenter
 * that hold this binding fill and read the views themselves.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.core.ui.customviews.MoreDetailButton;
import de.talvovio.meincongstar.features.changebankaccount.BankAccountDetailInformation;
import de.talvovio.meincongstar.shared.ui.customviews.UrlItemView;
import de.talvovio.penny.R;

/**
 * The views of the form for a new bank account (change_bank_account): the account holder, the
 * IBAN, the link for a foreign IBAN, the SEPA mandate with its details. Its activity and presenter
 * drive them.
 */
public class ChangeBankAccountBinding extends ScreenBinding {

    /**
     * Each id maps to the index of its view in views; index 0 is kept for the root.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.change_bank_account_holder_name, 2);
        VIEWS_WITH_IDS.put(R.id.change_bank_account_iban_value, 3);
        VIEWS_WITH_IDS.put(R.id.change_bank_account_foreign_iban, 4);
        VIEWS_WITH_IDS.put(R.id.change_bank_account_terms_accept_sepa, 5);
        VIEWS_WITH_IDS.put(R.id.change_bank_account_terms_sepa_label, 6);
        VIEWS_WITH_IDS.put(R.id.change_bank_account_details_toggle, 7);
        VIEWS_WITH_IDS.put(R.id.change_bank_account_details, 8);
    }

    public final Toolbar toolbar;
    public final TextView changeBankAccountHolderName;
    public final EditText changeBankAccountIbanValue;
    public final UrlItemView changeBankAccountForeignIban;
    public final AppCompatCheckBox changeBankAccountTermsAcceptSepa;
    public final TextView changeBankAccountTermsSepaLabel;
    public final MoreDetailButton changeBankAccountDetailsToggle;
    public final BankAccountDetailInformation changeBankAccountDetails;

    public ChangeBankAccountBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 9 is the root plus the eight ids above; 0 observed slots, since bind registers nothing.
        super(bindingComponent, root, 9, VIEWS_WITH_IDS, 0);
        // Each cast must match the view type in the layout, or construction fails with a
        // ClassCastException.
        toolbar = (Toolbar) views[1];
        changeBankAccountHolderName = (TextView) views[2];
        changeBankAccountIbanValue = (EditText) views[3];
        changeBankAccountForeignIban = (UrlItemView) views[4];
        changeBankAccountTermsAcceptSepa = (AppCompatCheckBox) views[5];
        changeBankAccountTermsSepaLabel = (TextView) views[6];
        changeBankAccountDetailsToggle = (MoreDetailButton) views[7];
        changeBankAccountDetails = (BankAccountDetailInformation) views[8];
        invalidateAll();
    }

    @Override
    protected void bind() {
        // nothing is bound: the activity and its presenter drive the views
    }
}

/*
 * Finds the twelve views of the bank account screen and exposes them as public final fields; it
 * binds nothing itself, so the presenter writes texts, visibility and clicks straight onto these
 * views. The layout has a container with the holder, IBAN and mandate id pairs next to a container
 * with a button for when no account exists.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.shared.ui.customviews.InfoTextView;
import de.talvovio.penny.R;

/**
 * The views of the bank account screen (activity_my_data_bank_account): the note on locked bank
 * data, the account with its holder, IBAN and mandate, or the way to add one. Its presenter fills
 * them.
 */
public class BankAccountBinding extends ScreenBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Each number is the slot in views that the constructor casts; slot 0 is the root, which
        // is why the superclass gets 13 for these twelve ids.
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.attention_view, 2);
        VIEWS_WITH_IDS.put(R.id.bank_account_data_container, 3);
        VIEWS_WITH_IDS.put(R.id.bank_account_holder_title, 4);
        VIEWS_WITH_IDS.put(R.id.bank_account_holder_value, 5);
        VIEWS_WITH_IDS.put(R.id.bank_account_iban_title, 6);
        VIEWS_WITH_IDS.put(R.id.bank_account_iban_value, 7);
        VIEWS_WITH_IDS.put(R.id.bank_account_mandate_id_title, 8);
        VIEWS_WITH_IDS.put(R.id.bank_account_mandate_id_value, 9);
        VIEWS_WITH_IDS.put(R.id.bank_account_info_text, 10);
        VIEWS_WITH_IDS.put(R.id.bank_account_no_account_container, 11);
        VIEWS_WITH_IDS.put(R.id.bank_account_no_account_button, 12);
    }

    public final Toolbar toolbar;
    public final InfoTextView attentionView;
    public final LinearLayout bankAccountDataContainer;
    public final TextView bankAccountHolderTitle;
    public final TextView bankAccountHolderValue;
    public final TextView bankAccountIbanTitle;
    public final TextView bankAccountIbanValue;
    public final TextView bankAccountMandateIdTitle;
    public final TextView bankAccountMandateIdValue;
    public final TextView bankAccountInfoText;
    public final LinearLayout bankAccountNoAccountContainer;
    public final Button bankAccountNoAccountButton;

    public BankAccountBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // The slot count, the map above and the casts below must change together when a view is
        // added.
        super(bindingComponent, root, 13, VIEWS_WITH_IDS, 0);
        toolbar = (Toolbar) views[1];
        attentionView = (InfoTextView) views[2];
        bankAccountDataContainer = (LinearLayout) views[3];
        bankAccountHolderTitle = (TextView) views[4];
        bankAccountHolderValue = (TextView) views[5];
        bankAccountIbanTitle = (TextView) views[6];
        bankAccountIbanValue = (TextView) views[7];
        bankAccountMandateIdTitle = (TextView) views[8];
        bankAccountMandateIdValue = (TextView) views[9];
        bankAccountInfoText = (TextView) views[10];
        bankAccountNoAccountContainer = (LinearLayout) views[11];
        bankAccountNoAccountButton = (Button) views[12];
        invalidateAll();
    }

    /**
     * bind is empty, so the invalidateAll in the constructor changes no view; what the screen
     * shows comes from the layout or the presenter.
     */
    @Override
    protected void bind() {
        // nothing is bound: the presenter sets the views
    }
}

/*
 * Holds the views of the customer contact-data screen: a toolbar and five title/value TextView
 * pairs for name, address, email, landline and mobile number, each taken from its slot. Nothing is
 * bound from a model, since bind() is empty and the superclass is given 0 as its last count. Code
 * outside the binding fills the texts through the public fields.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.penny.R;

/**
 * The views of the customer's contact data (my_data_customer_data): a title and a value for the
 * name, the address, the email address and both phone numbers. Its presenter fills them.
 */
public class CustomerDataBinding extends ScreenBinding {

    /**
     * Slots 1 to 11 in layout order, each title directly before its value; slot 0 is not mapped.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_name_title, 2);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_name_value, 3);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_address_title, 4);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_address_value, 5);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_email_title, 6);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_email_value, 7);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_land_line_title, 8);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_land_line_value, 9);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_mobile_number_title, 10);
        VIEWS_WITH_IDS.put(R.id.tv_my_data_customer_mobile_number_value, 11);
    }

    /**
     * Each title field sits in the slot just before its value field, in the order of the static
     * map.
     */
    public final Toolbar toolbar;
    public final TextView tvMyDataCustomerNameTitle;
    public final TextView tvMyDataCustomerNameValue;
    public final TextView tvMyDataCustomerAddressTitle;
    public final TextView tvMyDataCustomerAddressValue;
    public final TextView tvMyDataCustomerEmailTitle;
    public final TextView tvMyDataCustomerEmailValue;
    public final TextView tvMyDataCustomerLandLineTitle;
    public final TextView tvMyDataCustomerLandLineValue;
    public final TextView tvMyDataCustomerMobileNumberTitle;
    public final TextView tvMyDataCustomerMobileNumberValue;

    public CustomerDataBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // There are 12 slots including index 0. The last argument is 0, where CreateLoginBinding,
        // with four observed field slots, passes 4.
        super(bindingComponent, root, 12, VIEWS_WITH_IDS, 0);
        toolbar = (Toolbar) views[1];
        tvMyDataCustomerNameTitle = (TextView) views[2];
        tvMyDataCustomerNameValue = (TextView) views[3];
        tvMyDataCustomerAddressTitle = (TextView) views[4];
        tvMyDataCustomerAddressValue = (TextView) views[5];
        tvMyDataCustomerEmailTitle = (TextView) views[6];
        tvMyDataCustomerEmailValue = (TextView) views[7];
        tvMyDataCustomerLandLineTitle = (TextView) views[8];
        tvMyDataCustomerLandLineValue = (TextView) views[9];
        tvMyDataCustomerMobileNumberTitle = (TextView) views[10];
        tvMyDataCustomerMobileNumberValue = (TextView) views[11];
        // Called even though bind() does nothing, so this binding is set up the same way as the
        // model-bound screens.
        invalidateAll();
    }

    /**
     * Because nothing is bound, a rebind leaves every text as the presenter last set it.
     */
    @Override
    protected void bind() {
        // nothing is bound: the presenter sets the texts
    }
}

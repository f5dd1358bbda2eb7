/*
 * Connects the new customer form to its view model. bind pushes each watched value into its view,
 * and the constructor wires the radio group, the text fields, the birthday tap and the Continue
 * tap back to the view model. Setting a view model also hands each field's value and view to
 * showErrorsAt with the validation controller, attaches the birthday focus listener, and asks for
 * a rebind. The view slots, observe and the text and visibility helpers are inherited from
 * ScreenBinding.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import org.threeten.bp.LocalDate;

import de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerViewModel;
import de.talvovio.meincongstar.features.main.mars.Salutation;
import de.talvovio.meincongstar.shared.ui.validation.ValidationController;
import de.talvovio.meincongstar.shared.util.DateFormatter;
import de.talvovio.penny.R;

/**
 * Binds the form of a new customer (create_customer) to its {@link CreateCustomerViewModel}: the
 * salutation, the text fields both ways (their validation errors shown at them), the birthday the
 * date picker sets and the progress while the address is checked.
 */
public class CreateCustomerBinding extends ScreenBinding {

    /**
     * Field ids 0 to 9, one observer slot each, matching the 10 slots the constructor asks the
     * base class for.
     */
    private static final int FIELD_SALUTATION = 0;
    private static final int FIELD_FIRST_NAME = 1;
    private static final int FIELD_LAST_NAME = 2;
    private static final int FIELD_BIRTHDAY = 3;
    private static final int FIELD_STREET = 4;
    private static final int FIELD_HOUSE_NUMBER = 5;
    private static final int FIELD_ZIP = 6;
    private static final int FIELD_CITY = 7;
    private static final int FIELD_EMAIL = 8;
    private static final int FIELD_LOADING = 9;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.create_customer_progress, 2);
        VIEWS_WITH_IDS.put(R.id.create_customer_salutation, 3);
        VIEWS_WITH_IDS.put(R.id.create_customer_salutation_male, 4);
        VIEWS_WITH_IDS.put(R.id.create_customer_salutation_female, 5);
        VIEWS_WITH_IDS.put(R.id.create_customer_salutation_error, 6);
        VIEWS_WITH_IDS.put(R.id.create_customer_first_name_value, 7);
        VIEWS_WITH_IDS.put(R.id.create_customer_last_name_value, 8);
        VIEWS_WITH_IDS.put(R.id.create_customer_birthday_value, 9);
        VIEWS_WITH_IDS.put(R.id.create_customer_street_value, 10);
        VIEWS_WITH_IDS.put(R.id.create_customer_house_number_value, 11);
        VIEWS_WITH_IDS.put(R.id.create_customer_zip_value, 12);
        VIEWS_WITH_IDS.put(R.id.create_customer_city_value, 13);
        VIEWS_WITH_IDS.put(R.id.create_customer_email_value, 14);
        VIEWS_WITH_IDS.put(R.id.create_customer_continue, 15);
    }

    public final Toolbar toolbar;
    public final ProgressBar createCustomerProgress;
    public final RadioGroup createCustomerSalutation;
    public final RadioButton createCustomerSalutationMale;
    public final RadioButton createCustomerSalutationFemale;
    public final TextView createCustomerSalutationError;
    public final EditText createCustomerFirstNameValue;
    public final EditText createCustomerLastNameValue;
    public final EditText createCustomerBirthdayValue;
    public final EditText createCustomerStreetValue;
    public final EditText createCustomerHouseNumberValue;
    public final EditText createCustomerZipValue;
    public final EditText createCustomerCityValue;
    public final EditText createCustomerEmailValue;
    public final Button createCustomerContinue;

    @Nullable
    private CreateCustomerViewModel viewModel;

    public CreateCustomerBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 16 view slots (the root at 0 plus the 15 ids above) and 10 observed fields.
        super(bindingComponent, root, 16, VIEWS_WITH_IDS, 10);
        toolbar = (Toolbar) views[1];
        createCustomerProgress = (ProgressBar) views[2];
        createCustomerSalutation = (RadioGroup) views[3];
        createCustomerSalutationMale = (RadioButton) views[4];
        createCustomerSalutationFemale = (RadioButton) views[5];
        createCustomerSalutationError = (TextView) views[6];
        createCustomerFirstNameValue = (EditText) views[7];
        createCustomerLastNameValue = (EditText) views[8];
        createCustomerBirthdayValue = (EditText) views[9];
        createCustomerStreetValue = (EditText) views[10];
        createCustomerHouseNumberValue = (EditText) views[11];
        createCustomerZipValue = (EditText) views[12];
        createCustomerCityValue = (EditText) views[13];
        createCustomerEmailValue = (EditText) views[14];
        createCustomerContinue = (Button) views[15];

        createCustomerSalutation.setOnCheckedChangeListener((group, checkedId) -> {
            // NO_ID arrives when the group is cleared and is ignored; any checked id other than
            // the female button maps to MALE.
            if (viewModel == null || checkedId == View.NO_ID) return;
            viewModel.setSalutation(checkedId == R.id.create_customer_salutation_female ? Salutation.FEMALE : Salutation.MALE);
        });
        // Each supplier reads viewModel when it is called, not now, so it follows a view model set
        // later and yields null while none is set. The birthday field has no such pairing, because
        // its value comes from the date picker.
        writeBack(createCustomerFirstNameValue, () -> viewModel != null ? viewModel.getFirstName() : null);
        writeBack(createCustomerLastNameValue, () -> viewModel != null ? viewModel.getLastName() : null);
        writeBack(createCustomerStreetValue, () -> viewModel != null ? viewModel.getStreet() : null);
        writeBack(createCustomerHouseNumberValue, () -> viewModel != null ? viewModel.getHouseNum() : null);
        writeBack(createCustomerZipValue, () -> viewModel != null ? viewModel.getZip() : null);
        writeBack(createCustomerCityValue, () -> viewModel != null ? viewModel.getCity() : null);
        writeBack(createCustomerEmailValue, () -> viewModel != null ? viewModel.getEmail() : null);
        // A tap on the birthday field asks the view model to show the date picker.
        createCustomerBirthdayValue.setOnClickListener(view -> {
            if (viewModel != null) viewModel.showDatePicker();
        });
        createCustomerContinue.setOnClickListener(view -> {
            if (viewModel != null) viewModel.finishCustomerDataInput();
        });
        invalidateAll();
    }

    @Nullable
    public CreateCustomerViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable CreateCustomerViewModel viewModel) {
        this.viewModel = viewModel;
        // Error display and the focus listener are wired only for a non-null view model; setting
        // null attaches nothing and only rebinds.
        if (viewModel != null) {
            ValidationController controller = viewModel.getValidationController();
            showErrorsAt(controller, viewModel.getSalutation(), createCustomerSalutation);
            showErrorsAt(controller, viewModel.getFirstName(), createCustomerFirstNameValue);
            showErrorsAt(controller, viewModel.getLastName(), createCustomerLastNameValue);
            showErrorsAt(controller, viewModel.getBirthday(), createCustomerBirthdayValue);
            showErrorsAt(controller, viewModel.getStreet(), createCustomerStreetValue);
            showErrorsAt(controller, viewModel.getHouseNum(), createCustomerHouseNumberValue);
            showErrorsAt(controller, viewModel.getZip(), createCustomerZipValue);
            showErrorsAt(controller, viewModel.getCity(), createCustomerCityValue);
            showErrorsAt(controller, viewModel.getEmail(), createCustomerEmailValue);
            // The birthday's focus behaviour comes from the view model, so it can only be attached
            // once a view model is available.
            createCustomerBirthdayValue.setOnFocusChangeListener(viewModel.getBirthdayFocusListener());
        }
        rebind();
    }

    @Override
    protected void bind() {
        CreateCustomerViewModel model = viewModel;
        // The salutation is held as an Integer and compared with the enum ordinals. MALE.ordinal()
        // checks the male button and FEMALE.ordinal() the female one; null or any other number
        // leaves the group's current choice as it is.
        Integer salutation = observe(FIELD_SALUTATION, model != null ? model.getSalutation() : null);
        if (salutation != null && salutation == Salutation.MALE.ordinal()) {
            createCustomerSalutation.check(R.id.create_customer_salutation_male);
        } else if (salutation != null && salutation == Salutation.FEMALE.ordinal()) {
            createCustomerSalutation.check(R.id.create_customer_salutation_female);
        }
        setText(createCustomerFirstNameValue, observe(FIELD_FIRST_NAME, model != null ? model.getFirstName() : null));
        setText(createCustomerLastNameValue, observe(FIELD_LAST_NAME, model != null ? model.getLastName() : null));
        LocalDate birthday = observe(FIELD_BIRTHDAY, model != null ? model.getBirthday() : null);
        // The birthday is the only value converted, from a LocalDate through DateFormatter; when
        // no date is set, the text is null.
        setText(createCustomerBirthdayValue, birthday != null ? DateFormatter.format(birthday) : null);
        setText(createCustomerStreetValue, observe(FIELD_STREET, model != null ? model.getStreet() : null));
        setText(createCustomerHouseNumberValue, observe(FIELD_HOUSE_NUMBER, model != null ? model.getHouseNum() : null));
        setText(createCustomerZipValue, observe(FIELD_ZIP, model != null ? model.getZip() : null));
        setText(createCustomerCityValue, observe(FIELD_CITY, model != null ? model.getCity() : null));
        setText(createCustomerEmailValue, observe(FIELD_EMAIL, model != null ? model.getEmail() : null));
        // A null or false loading value counts as not loading.
        boolean loading = Boolean.TRUE.equals(observe(FIELD_LOADING, model != null ? model.isLoading() : null));
        setVisible(createCustomerProgress, loading);
        // While loading, the progress bar shows and Continue is disabled, so the form cannot be
        // submitted again until loading ends.
        createCustomerContinue.setEnabled(!loading);
    }
}

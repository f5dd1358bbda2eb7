/*
 * Ties the contact form's ten text fields, the customer name and the saving overlay to a view
 * model. Data flows both ways: bind pushes each field's source value and validation error into its
 * EditText, and writeBack hands the superclass a lookup of that same source for the edit to flow
 * back into. Slots pair up for the fields from 0 to 19, with 20 to 22 for the name, the saving
 * flag and the progress message, matching the 23 slots given to the superclass. setViewModel
 * stores the model and calls rebind, and the writeBack lookups reach whatever model is stored at
 * the time.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.changecontactdata.ChangeContactDataViewModel;
import de.talvovio.penny.R;
import de.talvovio.validation.ValidatedLiveData;
import de.talvovio.validation.ValidationError2;

/**
 * Binds the form of the customer's contact data (change_contact_data) to its
 * {@link ChangeContactDataViewModel}: every field both ways with its validation error, the
 * customer's name, and the overlay with its message while saving.
 */
public class ChangeContactDataBinding extends ScreenBinding {

    /**
     * Slots 0 to 19 belong to the ten fields, two each, so these three start at 20.
     */
    private static final int FIELD_CUSTOMER_NAME = 20;
    private static final int FIELD_SAVING = 21;
    private static final int FIELD_PROGRESS_MESSAGE = 22;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_scroll_view, 2);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_customer_name, 3);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_email_repetition_title, 4);
        VIEWS_WITH_IDS.put(R.id.progress_overlay, 5);
        VIEWS_WITH_IDS.put(R.id.progress_overlay_message, 6);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_street_value, 7);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_house_number_value, 8);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_zip_value, 9);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_city_value, 10);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_land_line_area_code_value, 11);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_land_line_line_number_value, 12);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_mobile_area_code_value, 13);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_mobile_line_number_value, 14);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_email_value, 15);
        VIEWS_WITH_IDS.put(R.id.change_contact_data_email_repetition_value, 16);
    }

    public final Toolbar toolbar;
    public final ScrollView changeContactDataScrollView;
    public final TextView changeContactDataCustomerName;
    public final LinearLayout changeContactDataEmailRepetitionTitle;
    public final LinearLayout progressOverlay;
    public final TextView progressOverlayMessage;
    public final EditText changeContactDataStreetValue;
    public final EditText changeContactDataHouseNumberValue;
    public final EditText changeContactDataZipValue;
    public final EditText changeContactDataCityValue;
    public final EditText changeContactDataLandLineAreaCodeValue;
    public final EditText changeContactDataLandLineLineNumberValue;
    public final EditText changeContactDataMobileAreaCodeValue;
    public final EditText changeContactDataMobileLineNumberValue;
    public final EditText changeContactDataEmailValue;
    public final EditText changeContactDataEmailRepetitionValue;

    @Nullable
    private ChangeContactDataViewModel viewModel;

    public ChangeContactDataBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 17 views: the root and the sixteen ids; 23 observed slots, the highest one used being
        // 22.
        super(bindingComponent, root, 17, VIEWS_WITH_IDS, 23);
        toolbar = (Toolbar) views[1];
        changeContactDataScrollView = (ScrollView) views[2];
        changeContactDataCustomerName = (TextView) views[3];
        changeContactDataEmailRepetitionTitle = (LinearLayout) views[4];
        progressOverlay = (LinearLayout) views[5];
        progressOverlayMessage = (TextView) views[6];
        changeContactDataStreetValue = (EditText) views[7];
        changeContactDataHouseNumberValue = (EditText) views[8];
        changeContactDataZipValue = (EditText) views[9];
        changeContactDataCityValue = (EditText) views[10];
        changeContactDataLandLineAreaCodeValue = (EditText) views[11];
        changeContactDataLandLineLineNumberValue = (EditText) views[12];
        changeContactDataMobileAreaCodeValue = (EditText) views[13];
        changeContactDataMobileLineNumberValue = (EditText) views[14];
        changeContactDataEmailValue = (EditText) views[15];
        changeContactDataEmailRepetitionValue = (EditText) views[16];
        // The lambda runs each time it is called, so it reaches the current model; while none is
        // set it yields null.
        writeBack(changeContactDataStreetValue, () -> viewModel != null ? viewModel.getStreet().getSource() : null);
        writeBack(changeContactDataHouseNumberValue, () -> viewModel != null ? viewModel.getHouseNumber().getSource() : null);
        writeBack(changeContactDataZipValue, () -> viewModel != null ? viewModel.getZip().getSource() : null);
        writeBack(changeContactDataCityValue, () -> viewModel != null ? viewModel.getCity().getSource() : null);
        writeBack(changeContactDataLandLineAreaCodeValue, () -> viewModel != null ? viewModel.getLandLineAreaCode().getSource() : null);
        writeBack(changeContactDataLandLineLineNumberValue, () -> viewModel != null ? viewModel.getLandLineLineNumber().getSource() : null);
        writeBack(changeContactDataMobileAreaCodeValue, () -> viewModel != null ? viewModel.getMobileAreaCode().getSource() : null);
        writeBack(changeContactDataMobileLineNumberValue, () -> viewModel != null ? viewModel.getMobileLineNumber().getSource() : null);
        writeBack(changeContactDataEmailValue, () -> viewModel != null ? viewModel.getEmail().getSource() : null);
        writeBack(changeContactDataEmailRepetitionValue, () -> viewModel != null ? viewModel.getEmailRepetition().getSource() : null);
        invalidateAll();
    }

    @Nullable
    public ChangeContactDataViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ChangeContactDataViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    /** The field's value and its error (under the slot after the value's). */
    private void bindField(EditText edit, int slot, @Nullable ValidatedLiveData<String> field) {
        setText(edit, observe(slot, field != null ? field.getSource() : null));
        ValidationError2<String> error = observe(slot + 1, field != null ? field.getError() : null);
        // A null error, null LiveData or null model clears the field's error.
        edit.setError(error != null ? error.getMessage() : null);
    }

    @Override
    protected void bind() {
        ChangeContactDataViewModel model = viewModel;
        // The slot order follows the field order; a new field needs two free slots, so the
        // constants from 20 on and the count of 23 in the constructor would have to move.
        bindField(changeContactDataStreetValue, 0, model != null ? model.getStreet() : null);
        bindField(changeContactDataHouseNumberValue, 2, model != null ? model.getHouseNumber() : null);
        bindField(changeContactDataZipValue, 4, model != null ? model.getZip() : null);
        bindField(changeContactDataCityValue, 6, model != null ? model.getCity() : null);
        bindField(changeContactDataLandLineAreaCodeValue, 8, model != null ? model.getLandLineAreaCode() : null);
        bindField(changeContactDataLandLineLineNumberValue, 10, model != null ? model.getLandLineLineNumber() : null);
        bindField(changeContactDataMobileAreaCodeValue, 12, model != null ? model.getMobileAreaCode() : null);
        bindField(changeContactDataMobileLineNumberValue, 14, model != null ? model.getMobileLineNumber() : null);
        bindField(changeContactDataEmailValue, 16, model != null ? model.getEmail() : null);
        bindField(changeContactDataEmailRepetitionValue, 18, model != null ? model.getEmailRepetition() : null);
        // The name takes slot 20 like a field value but has no error slot.
        setText(changeContactDataCustomerName, observe(FIELD_CUSTOMER_NAME, model != null ? model.getCustomerName() : null));
        // Only a true value shows the overlay; a null model, LiveData or value hides it.
        setVisible(progressOverlay, Boolean.TRUE.equals(observe(FIELD_SAVING, model != null ? model.getSaving() : null)));
        Integer message = observe(FIELD_PROGRESS_MESSAGE, model != null ? model.getProgressMessage() : null);
        // A null message id leaves the current text in place.
        if (message != null) progressOverlayMessage.setText(message);
    }
}

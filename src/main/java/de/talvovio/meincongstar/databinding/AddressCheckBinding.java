/*
 * Shows an address check through a SelectAddressViewModel: the entered address in an included row
 * binding, the proposals in a RecyclerView, plus title, description and the proposals heading.
 * Taps on the entered address and on a proposal both reach the view model's onItemClick, the
 * entered one marked by RecyclerView.NO_POSITION. setViewModel builds a fresh adapter over the
 * model's proposals each time, and bind copies texts and visibility only while a model is set.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import de.talvovio.meincongstar.features.addresscheck.AddressProposalAdapter;
import de.talvovio.meincongstar.features.addresscheck.SelectAddressViewModel;
import de.talvovio.penny.R;

/**
 * Binds the address check (address_check) to its {@link SelectAddressViewModel}: the address as
 * entered and the proposals found, each tap going to the view model.
 */
public class AddressCheckBinding extends ScreenBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.address_check_title, 2);
        VIEWS_WITH_IDS.put(R.id.address_check_description, 3);
        VIEWS_WITH_IDS.put(R.id.addresscheck_input, 4);
        VIEWS_WITH_IDS.put(R.id.address_check_proposals_title, 5);
        VIEWS_WITH_IDS.put(R.id.address_check_proposals, 6);
    }

    public final Toolbar toolbar;
    public final TextView addressCheckTitle;
    public final TextView addressCheckDescription;
    public final ListItemAddresscheckBinding addresscheckInput;
    public final TextView addressCheckProposalsTitle;
    public final RecyclerView addressCheckProposals;

    @Nullable
    private SelectAddressViewModel viewModel;

    public AddressCheckBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 7, VIEWS_WITH_IDS, 0);
        toolbar = (Toolbar) views[1];
        addressCheckTitle = (TextView) views[2];
        addressCheckDescription = (TextView) views[3];
        // The included row is wrapped in its own binding, through which bind sets the entered
        // address.
        addresscheckInput = ListItemAddresscheckBinding.bind((View) views[4]);
        addressCheckProposalsTitle = (TextView) views[5];
        addressCheckProposals = (RecyclerView) views[6];
        // Set once here; setViewModel swaps adapters later but keeps this layout manager.
        addressCheckProposals.setLayoutManager(new LinearLayoutManager(root.getContext()));
        addresscheckInput.getRoot().setOnClickListener(view -> {
            // NO_POSITION (-1) marks the entered address, whereas a proposal arrives with the
            // position the adapter reports.
            if (viewModel != null) viewModel.onItemClick(view, RecyclerView.NO_POSITION, viewModel.getOriginalProposal());
        });
        invalidateAll();
    }

    @Nullable
    public SelectAddressViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable SelectAddressViewModel viewModel) {
        this.viewModel = viewModel;
        // The proposal list is read once, here; without a model the adapter gets an empty list.
        // The tap callback reads this.viewModel, not the parameter, so it follows later calls.
        addressCheckProposals.setAdapter(new AddressProposalAdapter(
                viewModel != null ? viewModel.getAddressProposals() : Collections.emptyList(),
                (view, position, item) -> {
                    if (this.viewModel != null) this.viewModel.onItemClick(view, position, item);
                }));
        rebind();
    }

    @Override
    protected void bind() {
        SelectAddressViewModel model = viewModel;
        // With no model the views keep whatever they showed before.
        if (model == null) return;
        addressCheckTitle.setText(model.getTitleResId());
        addressCheckDescription.setText(model.getDescriptionResId());
        addresscheckInput.setAddress(model.getOriginalProposal());
        setVisible(addressCheckProposalsTitle, model.getProposalsFound());
    }
}

/*
 * Registers four layouts of the contract choice with the inherited mapper, each as its layout
 * resource, a tag string and the constructor of its binding class.
 */
package de.talvovio.meincongstar.features.contractselection;

import de.talvovio.meincongstar.databinding.LayoutBindingMapper;
import de.talvovio.penny.R;
import obfuscated.ContractItemBinding;
import obfuscated.ContractSelectionBinding;
import obfuscated.DialogContractAvatarPickerBinding;
import obfuscated.ListItemAvatarPresetBinding;

/**
 * Maps the layouts of the contract choice to their binding classes.
 */
public class DataBinderMapperImpl extends LayoutBindingMapper {

    /**
     * All registrations happen in the constructor, so every mapping is in place as soon as an
     * instance exists.
     */
    public DataBinderMapperImpl() {
        add(R.layout.contract_selection, "layout/contract_selection_0", ContractSelectionBinding::new);
        add(R.layout.list_item_contract, "layout/list_item_contract_0", ContractItemBinding::new);
        add(R.layout.dialog_contract_avatar_picker, "layout/dialog_contract_avatar_picker_0", DialogContractAvatarPickerBinding::new);
        add(R.layout.list_item_avatar_preset, "layout/list_item_avatar_preset_0", ListItemAvatarPresetBinding::new);
    }
}

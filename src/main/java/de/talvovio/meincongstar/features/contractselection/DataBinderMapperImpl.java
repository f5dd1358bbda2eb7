package de.talvovio.meincongstar.features.contractselection;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.Map;

import de.talvovio.penny.R;
import obfuscated.ContractItemBinding;
import obfuscated.ContractSelectionBinding;
import obfuscated.DialogContractAvatarPickerBinding;
import obfuscated.ListItemAvatarPresetBinding;

/**
 * Maps the layouts of the contract choice to their binding classes. Each bound layout's root
 * carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_CONTRACTSELECTION = 1;
    private static final int LAYOUT_LISTITEMCONTRACT = 2;
    private static final int LAYOUT_DIALOGCONTRACTAVATARPICKER = 3;
    private static final int LAYOUT_LISTITEMAVATARPRESET = 4;

    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(4);
    private static final Map<String, Integer> TAGS = new HashMap<>();

    static {
        add(R.layout.contract_selection, LAYOUT_CONTRACTSELECTION, "layout/contract_selection_0");
        add(R.layout.list_item_contract, LAYOUT_LISTITEMCONTRACT, "layout/list_item_contract_0");
        add(R.layout.dialog_contract_avatar_picker, LAYOUT_DIALOGCONTRACTAVATARPICKER, "layout/dialog_contract_avatar_picker_0");
        add(R.layout.list_item_avatar_preset, LAYOUT_LISTITEMAVATARPRESET, "layout/list_item_avatar_preset_0");
    }

    private static void add(int layoutId, int localId, String tag) {
        LAYOUT_IDS.put(layoutId, localId);
        TAGS.put(tag, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case LAYOUT_CONTRACTSELECTION:
                if ("layout/contract_selection_0".equals(tag)) return new ContractSelectionBinding(component, view);
                break;
            case LAYOUT_LISTITEMCONTRACT:
                if ("layout/list_item_contract_0".equals(tag)) return new ContractItemBinding(component, view);
                break;
            case LAYOUT_DIALOGCONTRACTAVATARPICKER:
                if ("layout/dialog_contract_avatar_picker_0".equals(tag)) return new DialogContractAvatarPickerBinding(component, view);
                break;
            case LAYOUT_LISTITEMAVATARPRESET:
                if ("layout/list_item_avatar_preset_0".equals(tag)) return new ListItemAvatarPresetBinding(component, view);
                break;
            default:
                return null;
        }
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // None of these layouts has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : TAGS.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}

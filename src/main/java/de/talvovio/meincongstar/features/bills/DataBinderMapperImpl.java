/*
 * Data binding mapper that registers a single layout, bills, as type 1 and creates its binding
 * from a tagged root view. Lookups for other ids return null. collectDependencies names the three
 * mappers the framework should also search. Multi-view requests never build a binding: they return
 * null or throw on an untagged view.
 */
package de.talvovio.meincongstar.features.bills;

import android.util.SparseIntArray;
import android.view.View;

import androidx.compose.ui.platform.ComposeView;

import de.talvovio.penny.R;

import java.util.ArrayList;
import java.util.List;

import obfuscated.BillsBinding;
import obfuscated.BindingMapper;
import obfuscated.DataBindingComponent;
import obfuscated.HashUtils;
import obfuscated.LayoutBinderMapper;

public class DataBinderMapperImpl extends LayoutBinderMapper {
    public static final SparseIntArray layoutIdLookup;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray(1);
        layoutIdLookup = sparseIntArray;
        // Layout type 1 is the only value getDataBinder's switch handles.
        sparseIntArray.put(R.layout.bills, 1);
    }

    @Override
    public final List<LayoutBinderMapper> collectDependencies() {
        ArrayList<LayoutBinderMapper> arrayList = new ArrayList<>(3);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new de.talvovio.meincongstar.core.api.DataBinderMapperImpl());
        arrayList.add(new de.talvovio.meincongstar.core.ui.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View view, int i) {
        // SparseIntArray.get returns 0 for an unregistered id, which the next check treats as not
        // handled.
        int layoutType = layoutIdLookup.get(i);
        if (layoutType <= 0) {
            return null;
        }
        Object tag = view.getTag();
        // A registered layout with an untagged root view fails here rather than returning null.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutType != 1) {
            return null;
        }
        // The root must carry the expected layout tag. The binding maps its single view, with the
        // ComposeView at index 0.
        if ("layout/bills_0".equals(tag)) {
            BillsBinding binding = new BillsBinding(bindingComponent, view, (ComposeView) BindingMapper.mapBindings(bindingComponent, view, 1, null, null)[0]);
            // Resets the pending flags to all bits set before the first pass.
            binding.dirtyFlags = -1L;
            binding.composeView.setTag(null);
            // Storing the binding under the dataBinding id lets later lookups on this view find
            // the existing binding.
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
        }
        // Any other tag on the bills layout is rejected and echoed in the message.
        throw new IllegalArgumentException(HashUtils.concat("The tag for bills is invalid. Received: ", tag));
    }

    @Override
    public final BindingMapper getDataBinderForViews(DataBindingComponent bindingComponent, View[] viewArr, int i) {
        // For the registered bills id with a tagged first view, this returns null: no multi-view
        // binding is built.
        if (viewArr.length == 0 || layoutIdLookup.get(i) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}

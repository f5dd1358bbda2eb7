/*
 * Registers no layouts of its own: layoutIds receives no entries, so SparseIntArray.get yields 0
 * for every id. As a result, the tag check never fires and both getDataBinder overloads return
 * null. collectDependencies builds a fresh list holding only the base-adapters mapper from
 * androidx data binding.
 */
package de.talvovio.meincongstar.core.api;

import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import obfuscated.BindingMapper;
import obfuscated.DataBinderMapper;
import obfuscated.DataBindingComponent;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray layoutIds;

    public DataBinderMapperImpl() {
    }

    static {
        SparseIntArray internalId = new SparseIntArray(0);
        layoutIds = internalId;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> externalDelegateMappers = new ArrayList(1);
        externalDelegateMappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return externalDelegateMappers;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // A positive local id would require the root view to carry a plain tag, and a missing one
        // throws. With the empty array, this branch is never taken.
        if (localizedLayoutId > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }

        return null;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        int localizedLayoutId = 0;
        // An empty views array returns null before the lookup, so views[0] below is always
        // present. Only the first view's tag would be checked.
        if (views.length == 0) {
            return null;
        }
        localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }

        return null;
    }
}

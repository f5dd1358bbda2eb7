/*
 * Registers no layouts of its own: layoutIds stays empty, so every lookup yields 0 and both
 * getDataBinder overloads return null without touching the views. collectDependencies returns
 * three newly created mappers: the androidx base-adapters mapper, then the api module mapper, then
 * the ui module mapper.
 */
package de.talvovio.meincongstar.core.dialog;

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
        // The capacity of 3 matches the three mappers added below. Each call builds new instances
        // in the same fixed order.
        List<DataBinderMapper> externalDelegateMappers = new ArrayList(3);
        externalDelegateMappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        externalDelegateMappers.add(new de.talvovio.meincongstar.core.api.DataBinderMapperImpl());
        externalDelegateMappers.add(new de.talvovio.meincongstar.core.ui.DataBinderMapperImpl());
        return externalDelegateMappers;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }

        return null;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        int localizedLayoutId = 0;
        // An empty array returns null before views[0] is read. With the empty layoutIds, the tag
        // check below cannot fire either.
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

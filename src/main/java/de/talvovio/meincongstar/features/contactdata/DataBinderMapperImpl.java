/*
 * Mapper with an empty layout table that creates no bindings itself and lists three dependency
 * mappers for the framework to search. While the table is empty, both lookups return null.
 */
package de.talvovio.meincongstar.features.contactdata;

import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import obfuscated.BindingMapper;
import obfuscated.DataBindingComponent;
import obfuscated.LayoutBinderMapper;

public class DataBinderMapperImpl extends LayoutBinderMapper {
    public static final SparseIntArray layoutIdLookup = new SparseIntArray(0);

    @Override
    public final List<LayoutBinderMapper> collectDependencies() {
        // Capacity 3 matches the three mappers added below.
        ArrayList<LayoutBinderMapper> arrayList = new ArrayList<>(3);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new de.talvovio.meincongstar.core.api.DataBinderMapperImpl());
        arrayList.add(new de.talvovio.meincongstar.core.ui.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View view, int i) {
        // Unregistered ids read as 0 from the SparseIntArray, so this returns null before the tag
        // is examined.
        if (layoutIdLookup.get(i) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public final BindingMapper getDataBinderForViews(DataBindingComponent bindingComponent, View[] viewArr, int i) {
        // The length test precedes the element access, so an empty array yields null.
        if (viewArr.length == 0 || layoutIdLookup.get(i) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}

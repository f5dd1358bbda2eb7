/*
 * Mapper with an empty layout table that creates no bindings itself and lists three dependency
 * mappers for the framework to search. While the table is empty, both lookups return null.
 */
package de.talvovio.meincongstar.features.connectiondata;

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
        // The list holds the base adapters, core API and core UI mappers.
        ArrayList<LayoutBinderMapper> arrayList = new ArrayList<>(3);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new de.talvovio.meincongstar.core.api.DataBinderMapperImpl());
        arrayList.add(new de.talvovio.meincongstar.core.ui.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View view, int i) {
        // An id absent from the table reads as 0, so the first test short-circuits to null.
        if (layoutIdLookup.get(i) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public final BindingMapper getDataBinderForViews(DataBindingComponent bindingComponent, View[] viewArr, int i) {
        // The length check runs first so an empty array never reaches viewArr[0].
        if (viewArr.length == 0 || layoutIdLookup.get(i) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}

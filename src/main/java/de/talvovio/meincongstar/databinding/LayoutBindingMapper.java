/*
 * Registers, per layout id, a factory and the root tag its inflated view must carry, and resolves
 * ids and tags in both directions for the data binding library. getDataBinder checks the root's
 * tag against the registered one before calling the factory. It returns null for layout ids that
 * were never added.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * What the hand-written binding mappers share: each bound layout, whose root carries the tag
 * "layout/NAME_0", is added with the binding made from the component and the root view.
 */
public abstract class LayoutBindingMapper extends DataBinderMapper {

    protected interface Factory {
        ViewDataBinding create(DataBindingComponent component, View view);
    }

    private final SparseArray<Factory> factories = new SparseArray<>();
    private final SparseArray<String> tags = new SparseArray<>();
    private final Map<String, Integer> layouts = new HashMap<>();

    /**
     * A second call with the same id or tag replaces the earlier entry in that map.
     */
    protected void add(int layoutId, String tag, Factory factory) {
        factories.put(layoutId, factory);
        tags.put(layoutId, tag);
        layouts.put(tag, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Factory factory = factories.get(layoutId);
        if (factory == null) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // The tag must equal the registered string exactly. A root carrying another layout's tag
        // throws instead of reaching the factory.
        if (!tags.get(layoutId).equals(tag)) {
            throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
        }
        return factory.create(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // None of these layouts has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : layouts.get(tag);
        // Unknown tags and a null tag both give 0.
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}

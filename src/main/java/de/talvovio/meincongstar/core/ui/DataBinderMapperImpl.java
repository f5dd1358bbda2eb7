/*
 * Turns an inflated view plus a layout resource id into the matching generated binding for the
 * seven layouts listed in layoutIds. layoutIds translates each R.layout id into a local index from
 * 1 to 7. getDataBinder switches on that index, checks that the root view's plain tag names the
 * expected layout variant, and then builds the binding either directly or after collecting child
 * views with BindingMapper.bindChildren. Bindings built from collected children get every dirty
 * bit set, the root's plain tag cleared, the binding stored on the view under R.id.dataBinding,
 * and an invalidateAll call. Unknown layout ids yield null; known ids with a missing or wrong tag
 * throw.
 */
package de.talvovio.meincongstar.core.ui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import de.talvovio.meincongstar.core.ui.databinding.PromotionIterationBinding;
import de.talvovio.penny.R;

import java.util.ArrayList;
import java.util.List;

import obfuscated.AcceptLegalViewBinding;
import obfuscated.ActivityMainBinding;
import obfuscated.BindingMapper;
import obfuscated.DataBinderMapper;
import obfuscated.DataBindingComponent;
import obfuscated.DataBindingVariablesBinding;
import obfuscated.EmptyOverlayBinding;
import obfuscated.EmptyOverlayWithErrorBinding;
import obfuscated.HashUtils;
import obfuscated.PromotionIterationDescriptionBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACCEPTLEGALVIEW = 1;

    private static final int LAYOUT_ACTIVITYMAIN = 2;

    private static final int LAYOUT_DATABINDINGVARIABLES = 3;

    private static final int LAYOUT_EMPTYOVERLAY = 4;

    private static final int LAYOUT_EMPTYOVERLAYWITHERROR = 5;

    private static final int LAYOUT_PRICE = 6;

    private static final int LAYOUT_PROMOTIONITERATIONDESCRIPTION = 7;

    /**
     * Keys are R.layout ids and values are the local LAYOUT_ constants. The constants start at 1,
     * so the 0 that SparseIntArray.get returns for an absent key never collides with a real entry.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(7);

    static {
        layoutIds.put(R.layout.accept_legal_view, LAYOUT_ACCEPTLEGALVIEW);
        layoutIds.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        layoutIds.put(R.layout.data_binding_variables, LAYOUT_DATABINDINGVARIABLES);
        layoutIds.put(R.layout.empty_overlay, LAYOUT_EMPTYOVERLAY);
        layoutIds.put(R.layout.empty_overlay_with_error, LAYOUT_EMPTYOVERLAYWITHERROR);
        layoutIds.put(R.layout.price, LAYOUT_PRICE);
        layoutIds.put(R.layout.promotion_iteration_description, LAYOUT_PROMOTIONITERATIONDESCRIPTION);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Lists the base-adapters mapper and the api mapper; the dialog module's mapper in turn
        // lists this one.
        List<DataBinderMapper> externalDelegateMappers = new ArrayList(2);
        externalDelegateMappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        externalDelegateMappers.add(new de.talvovio.meincongstar.core.api.DataBinderMapperImpl());
        return externalDelegateMappers;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: R.layout.price maps to 6 and selects the LAYOUT_PRICE case. An id not put in
        // the static block maps to 0 and falls through to return null without reading the tag.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the plain tag is read. It must be the string "layout/<name>_0" that each case
            // compares against, and a null tag throws before any case runs.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACCEPTLEGALVIEW: {
                    // The string comparison is the only check. Any other tag, such as one naming a
                    // different layout, reaches the IllegalArgumentException below, whose message
                    // includes the received tag.
                    if("layout/accept_legal_view_0".equals(tag)) {
                        // Wrapped in a one-element array because AcceptLegalViewBinding takes a
                        // views array, the same constructor the multi-root overload uses.
                        View[] views = {view};
                        return (new AcceptLegalViewBinding(bindingComponent, views));
                    }
                    throw new IllegalArgumentException(HashUtils.concat("The tag for accept_legal_view is invalid. Received: ", tag));
                }
                case LAYOUT_ACTIVITYMAIN: {
                    if("layout/activity_main_0".equals(tag)) {
                        Object includes = ActivityMainBinding.sIncludes;
                        // The count 5 and the casts below form one contract. Index 0 must be an
                        // OverlayDetectingView, 1 and 2 FrameLayouts, and 3 and 4 ComposeViews,
                        // otherwise a ClassCastException is thrown. Changing the layout's bound
                        // views means updating the count and the indices together.
                        final Object[] bindings = BindingMapper.bindChildren(bindingComponent, view, 5, null, ActivityMainBinding.sIncludes);
                        OverlayDetectingView overlayDetectingView = (OverlayDetectingView) bindings[0];
                        FrameLayout frameLayout = (FrameLayout) bindings[2];
                        ComposeView composeView = (ComposeView) bindings[3];
                        ComposeView secondComposeView = (ComposeView) bindings[4];
                        FrameLayout innerFrameLayout = (FrameLayout) bindings[1];
                        // Only the overlay-detecting view is handed to the binding constructor.
                        ActivityMainBinding binding = new ActivityMainBinding(bindingComponent, view, overlayDetectingView);
                        // -1L sets every bit of the dirty mask before the invalidateAll call
                        // below.
                        binding.dirtyFlags = -1L;
                        // Clears the plain tag of the binding's root view. The keyed tag set next
                        // uses R.id.dataBinding, a separate slot that this call does not touch.
                        binding.rootView.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(HashUtils.concat("The tag for activity_main is invalid. Received: ", tag));
                }
                case LAYOUT_DATABINDINGVARIABLES: {
                    if("layout/data_binding_variables_0".equals(tag)) {
                        return (new DataBindingVariablesBinding(bindingComponent, view));
                    }
                    throw new IllegalArgumentException(HashUtils.concat("The tag for data_binding_variables is invalid. Received: ", tag));
                }
                case LAYOUT_EMPTYOVERLAY: {
                    if("layout/empty_overlay_0".equals(tag)) {
                        Object includes = EmptyOverlayBinding.sIncludes;
                        // Two children are collected: index 0 is the LinearLayout and index 1 the
                        // ComposeView.
                        final Object[] bindings = BindingMapper.bindChildren(bindingComponent, view, 2, null, EmptyOverlayBinding.sIncludes);
                        ComposeView composeView = (ComposeView) bindings[1];
                        LinearLayout linearLayout = (LinearLayout) bindings[0];
                        // The argument order differs from EmptyOverlayWithErrorBinding below: here
                        // the root view comes first and the component last.
                        EmptyOverlayBinding binding = new EmptyOverlayBinding(view, linearLayout, composeView, bindingComponent);
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(HashUtils.concat("The tag for empty_overlay is invalid. Received: ", tag));
                }
                case LAYOUT_EMPTYOVERLAYWITHERROR: {
                    if("layout/empty_overlay_with_error_0".equals(tag)) {
                        Object includes = EmptyOverlayWithErrorBinding.sIncludes;
                        final Object[] bindings = BindingMapper.bindChildren(bindingComponent, view, 2, null, EmptyOverlayWithErrorBinding.sIncludes);
                        ComposeView composeView = (ComposeView) bindings[1];
                        LinearLayout linearLayout = (LinearLayout) bindings[0];
                        // The argument order here is component, root view, ComposeView,
                        // LinearLayout.
                        EmptyOverlayWithErrorBinding binding = new EmptyOverlayWithErrorBinding(bindingComponent, view, composeView, linearLayout);
                        binding.dirtyFlags = -1L;
                        ((LinearLayout) binding.rootLayout).setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(HashUtils.concat("The tag for empty_overlay_with_error is invalid. Received: ", tag));
                }
                case LAYOUT_PRICE: {
                    // The price layout is bound by PromotionIterationBinding, built straight from
                    // the root view without collecting children.
                    if("layout/price_0".equals(tag)) {
                        return (new PromotionIterationBinding(bindingComponent, view));
                    }
                    throw new IllegalArgumentException(HashUtils.concat("The tag for price is invalid. Received: ", tag));
                }
                case LAYOUT_PROMOTIONITERATIONDESCRIPTION: {
                    if("layout/promotion_iteration_description_0".equals(tag)) {
                        // One child and no includes; element 0 of the collected array is cast to
                        // TextView.
                        TextView textView = (TextView) BindingMapper.bindChildren(bindingComponent, view, 1, null, null)[0];
                        PromotionIterationDescriptionBinding binding = new PromotionIterationDescriptionBinding(bindingComponent, view, textView);
                        binding.dirtyFlags = -1L;
                        ((TextView) binding.rootView).setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(HashUtils.concat("The tag for promotion_iteration_description is invalid. Received: ", tag));
                }
            }
        }
        // Reached only for ids with no entry in layoutIds, since every mapped case either returns
        // or throws.
        return null;
    }

    @Override
    public final BindingMapper getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        int localizedLayoutId = 0;
        // An empty array returns null before the lookup, so views[0] below is always present.
        if (views.length == 0) {
            return null;
        }
        localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first root's tag is checked; the remaining roots are passed on unchecked.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // accept_legal_view is the only case here, so any other mapped layout falls through to
            // return null.
            switch (localizedLayoutId) {
                case  LAYOUT_ACCEPTLEGALVIEW: {
                    if ("layout/accept_legal_view_0".equals(tag)) {
                        return (new AcceptLegalViewBinding(bindingComponent, views));
                    }
                    throw new IllegalArgumentException(HashUtils.concat("The tag for accept_legal_view is invalid. Received: ", tag));
                }
            }
        }
        return null;
    }
}

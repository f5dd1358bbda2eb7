/*
 * Inflates a layout and binds the result through the shared MAPPER. With a parent and
 * attachToParent true, inflate notes the parent's child count first, and bindToAddedViews then
 * binds the one new child with b, or all new children as an array with c. Otherwise the view the
 * inflater returns is bound with b.
 */
package obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBinderMapperImpl;
import androidx.databinding.MergedDataBinderMapper;

public final class BindingMapper2 {
   public static final DataBinderMapperImpl MAPPER = new DataBinderMapperImpl();

   public static <T extends BindingMapper> T bindToAddedViews(DataBindingComponent component, ViewGroup parent, int startChildren, int layoutId) {
      int childCount = parent.getChildCount();
      // Counts children added since the count was taken; e.g. 2 before and 5 now gives 3 views at
      // indices 2 to 4.
      int childrenAdded = childCount - startChildren;
      MergedDataBinderMapper mapper = MAPPER;
      if (childrenAdded == 1) {
         return (T) mapper.b(component, parent.getChildAt(childCount - 1), layoutId);
      }
      View[] views = new View[childrenAdded];
      for (int i = 0; i < childrenAdded; i++) {
         views[i] = parent.getChildAt(i + startChildren);
      }
      return (T) mapper.c(component, views, layoutId);
   }

   public static <T extends BindingMapper> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent, DataBindingComponent component) {
      boolean useChildren = false;
      if (parent != null && attachToParent) {
         useChildren = true;
      }
      int startChildren = 0;
      // The count must be read before inflating, because attaching appends the new views to the
      // parent.
      if (useChildren) {
         startChildren = parent.getChildCount();
      }
      View view = inflater.inflate(layoutId, parent, attachToParent);
      if (useChildren) {
         return bindToAddedViews(component, parent, startChildren, layoutId);
      }
      return (T) MAPPER.b(component, view, layoutId);
   }

   private BindingMapper2() {}
}

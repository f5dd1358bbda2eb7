/*
 * Animatable float property that stores an alpha value in a tag on a ViewGroup and applies that
 * alpha to the group's children.
 */
package obfuscated;

import android.util.Property;
import android.view.ViewGroup;

import de.talvovio.penny.R;

public final class ChildrenAlphaProperty extends Property {
   public static final ChildrenAlphaProperty CHILDREN_ALPHA_PROPERTY = new ChildrenAlphaProperty(Float.class, "childrenAlpha");

   public ChildrenAlphaProperty(Class valueType, String name) {
      super(valueType, name);
   }

   @Override
   public final Object get(Object object) {
      // A group whose tag was never set reads as fully opaque, 1.0.
      Float alpha = (Float)((ViewGroup)object).getTag(R.id.mtrl_internal_children_alpha_tag);
      Float result = alpha;
      if (alpha == null) {
         result = 1.0F;
      }

      return result;
   }

   @Override
   public final void set(Object object, Object value) {
      ViewGroup group = (ViewGroup)object;
      Float alpha = (Float)value;
      // Unboxing here means a null value throws NullPointerException before the tag is written.
      float alphaValue = alpha;
      group.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
      int childCount = group.getChildCount();

      // Only children present at this call get the alpha; the tag keeps the value for later reads.
      for(int i = 0; i < childCount; ++i) {
         group.getChildAt(i).setAlpha(alphaValue);
      }

   }
}

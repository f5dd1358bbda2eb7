/*
 * Holds a fixed table of twelve int attribute ids; no instance can be created.
 */
package obfuscated;

public final class AttributeIds {
   public static final int[] ATTRIBUTE_IDS = new int[]{16842948, 16842987, 16842993, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969227, 2130969550, 2130969615, 2130969640};

   private AttributeIds() {
   }
}

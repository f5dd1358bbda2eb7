/*
 * Overrides equals and hashCode so that each call throws a NullPointerException.
 */
package obfuscated;

public final class UnsupportedValue {

   @Override
   public final boolean equals(Object o) {
      throw null;
   }

   @Override
   public final int hashCode() {
      throw null;
   }
}

/*
 * Supplies a new, empty ArrayDeque on each get call.
 */
package obfuscated;

import java.util.ArrayDeque;

public final class ArrayDequeFactory implements InstanceFactory<Object> {
   @Override
   public final Object get() {
      return new ArrayDeque<>();
   }
}

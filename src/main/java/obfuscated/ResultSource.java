/*
 * Extends a keyed source with indexed item lists and listener registration.
 */
package obfuscated;

import java.util.ArrayList;

public interface ResultSource<K, T> extends KeyedSource<K, T> {
   ArrayList getItems(int index);

   void register(SourceListener listener);
}

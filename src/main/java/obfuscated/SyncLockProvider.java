/*
 * Exposes one shared LockHolder, built around a new Object when the interface initializes.
 */
package obfuscated;

import java.util.ArrayList;
import java.util.List;

public interface SyncLockProvider {

    static LockHolder createInstance() {
        return new LockHolder(new Object());
    }

    LockHolder instance = createInstance();

    ArrayList copyToArrayList(List keys);
}

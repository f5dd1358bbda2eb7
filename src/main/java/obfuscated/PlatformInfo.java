/*
 * Immutable pair of a version number and an enabled flag, both set once by the constructor.
 */
package obfuscated;

import com.urbanairship.android.layout.property.Platform;

public final class PlatformInfo {
   public final int version;
   public final boolean enabled;

   public PlatformInfo(Platform platform, boolean enabled, int version) {
      this.enabled = enabled;
      this.version = version;
   }
}

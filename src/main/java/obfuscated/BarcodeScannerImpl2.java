/*
 * Passes a given o message straight to the LiteMessageBuilder constructor; only the public
 * constructor gives a usable instance.
 */
package obfuscated;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o;

import java.util.Objects;

public final class BarcodeScannerImpl2 extends LiteMessageBuilder implements LiteMessageAccessor {
   // Unusable: always throws a NullPointerException.
   private BarcodeScannerImpl2() {
      super(Objects.requireNonNull((o)null));
   }

   public BarcodeScannerImpl2(o message) {
      super(message);
   }
}

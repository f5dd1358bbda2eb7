/*
 * Thin wrapper that passes a message object to ProtoBuilderBase. The public constructor is the
 * only one that yields an instance.
 */
package obfuscated;

public final class BarcodeScannerImpl extends ProtoBuilderBase implements ProtoBuilderView {
    /**
     * Private, so code outside the class must go through the public constructor and supply a
     * message.
     */
    private BarcodeScannerImpl() {
        super(failDefaultConstruction());
    }

    public BarcodeScannerImpl(com.google.android.gms.internal.mlkit_vision_barcode_bundled.o message) {
        super(message);
    }

    // The no-argument constructor always fails before the superclass is initialised.
    private static com.google.android.gms.internal.mlkit_vision_barcode_bundled.o failDefaultConstruction() {
        throw null;
    }
}

/*
 * Holds a message with a private constructor and preset field defaults: limit 10, threshold 0.5,
 * minThreshold 0.05, mode 1, size 320, count 4 and level 2. One DEFAULT_INSTANCE is made at class
 * load, and both newBuilder and the s dispatch method depend on it. The static setters write a
 * field and set that field's bit in bitField, so the bits record which fields were assigned.
 */
package obfuscated;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.A;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdf;

public final class BarcodeOptionsProto
        extends o
        implements ProtoMessage {
    private static final BarcodeOptionsProto DEFAULT_INSTANCE;
    /**
     * Presence bits: setBytes sets 2 and setNestedOptions sets 32.
     */
    private int bitField;
    private NestedOptions nestedOptions;
    private A extension;
    private String name = "";
    private zzdf bytes = zzdf.a_4;
    private int limit = 10;
    private float threshold = 0.5f;
    private float minThreshold = 0.05f;
    private int mode = 1;
    private int size = 320;
    private int count = 4;
    private int level = 2;

    private BarcodeOptionsProto() {
    }

    public static BarcodeOptionsBuilder newBuilder() {
        return (BarcodeOptionsBuilder) DEFAULT_INSTANCE.f();
    }

    public static void setNestedOptions(BarcodeOptionsProto message, NestedOptions nestedOptions) {
        message.nestedOptions = nestedOptions;
        message.bitField |= 32;
    }

    public static void setBytes(BarcodeOptionsProto message, zzdf bytes) {
        // A null bytes throws NullPointerException here, before either bitField or the field
        // changes.
        bytes.getClass();
        message.bitField |= 2;
        message.bytes = bytes;
    }

    @Override
    public final Object s(o message, int method) {
        // Maps method codes through index = method - 1: method 1 returns byte 1, 3 the schema
        // info, 4 a fresh instance, 5 a new builder and 6 DEFAULT_INSTANCE; any other code, 2
        // included, returns null.
        int index = method - 1;
        if (index == 0) {
            return (byte) 1;
        }
        if (index == 2) {
            Object[] fields = {"", "", "", "", "", "", "", "", "", "", "", ""};
            BarcodeOptionsProto defaultInstance = DEFAULT_INSTANCE;
            return new MessageSchemaInfo(defaultInstance, "", fields);
        }
        if (index == 3) {
            return new BarcodeOptionsProto();
        }
        if (index == 4) {
            return new BarcodeOptionsBuilder(DEFAULT_INSTANCE);
        }
        if (index != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    static {
        // DEFAULT_INSTANCE must be set here before newBuilder or s is used, since both read it.
        BarcodeOptionsProto defaultInstance = new BarcodeOptionsProto();
        DEFAULT_INSTANCE = defaultInstance;
        o.o(BarcodeOptionsProto.class, defaultInstance);
    }
}

package obfuscated;

/**
 * Splits a header byte into its upper three bits and its lower five bits.
 */
public final class PackedHeader {

    public final byte lowBits;
    public final byte highBits;

    public PackedHeader(int byteValue) {
        // Bits keep their positions: 0xA5 gives highBits 0xA0 and lowBits 0x05.
        this.highBits = (byte) (byteValue & 224);
        this.lowBits = (byte) (byteValue & 31);
    }

}

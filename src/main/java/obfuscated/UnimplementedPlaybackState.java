/*
 * Every method of this MessageSchemaInfo throws a NullPointerException through throw null, so it
 * returns no format, default instance or syntax.
 */
package obfuscated;

public final class UnimplementedPlaybackState implements MessageSchemaInfo {
    @Override
    public final boolean isMessageSetWireFormat() {
        throw null;
    }

    @Override
    public final ProtoMessage getDefaultInstance() {
        throw null;
    }

    @Override
    public final int getSyntax() {
        throw null;
    }
}

/*
 * Builds one composite info factory from the generated factory followed by a shared empty default
 * factory, and keeps it as the serializer.
 */
package obfuscated;

import java.nio.charset.Charset;

public final class ProtoSerializer {
    public static final EmptyInfoFactory defaultFactory = new EmptyInfoFactory();
    public final CompositeInfoFactory serializer;

    public ProtoSerializer() {
        SchemaCache cache = SchemaCache.instance;
        CompositeInfoFactory composite = new CompositeInfoFactory(new InfoFactory[]{GeneratedInfoFactory.instance, defaultFactory});
        Charset charset = TextEncoding.charset;
        this.serializer = composite;
    }
}

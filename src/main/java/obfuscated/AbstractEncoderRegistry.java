/*
 * Builds one shared EncoderRegistry when the class loads. AutoEncoderConfig.INSTANCE fills a
 * builder, and the builder's object encoders, value encoders and fallback encoder become CONFIG.
 */
package obfuscated;

import java.util.HashMap;

public abstract class AbstractEncoderRegistry {
    public static final EncoderRegistry CONFIG;

    static {
        EncoderRegistry.Builder builder = new EncoderRegistry.Builder();
        AutoEncoderConfig.INSTANCE.configure(builder);
        // Copying both builder maps into new HashMaps keeps any later change to the builder out of
        // CONFIG.
        CONFIG = new EncoderRegistry(new HashMap(builder.objectEncoders), new HashMap(builder.valueEncoders), builder.fallbackEncoder);
    }

    private AbstractEncoderRegistry() {
    }

    public abstract CodecConfig getCodecConfig();
}

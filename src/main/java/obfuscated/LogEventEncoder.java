/*
 * Singleton encoder implementing both Ef0 and Encoder. Its static blocks build field configs
 * through ConfigBuilder: one ProtoTag config with tag 1 passed to DescriptorFactory, and a chain
 * of EncodedRecord configs tagged 1 through 14. Each config in the chain is wrapped by
 * ConfigFactory.mapOf, and that map is handed to ComponentFactory.nextBuilder to obtain the
 * builder for the next tag.
 */
package obfuscated;

import unnamed.ComponentFactory;

import java.util.Collections;
import java.util.HashMap;

public final class LogEventEncoder implements Ef0, Encoder {
    /**
     * This is the only instance, since the constructor is private.
     */
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();

    static {
        ConfigBuilder builder = new ConfigBuilder();
        // The tag must be set before build, so that the built config carries it.
        builder.tag = 1;
        DescriptorFactory.create(BooleanHashUtils.mapOf(ProtoTag.class, builder.build()));
    }

    static {
        ConfigBuilder builder = new ConfigBuilder();
        builder.tag = 1;
        // Each step sets a tag, builds, maps the result under EncodedRecord and asks nextBuilder
        // for the next builder. This first run covers tags 1 through 9.
        ConfigBuilder builder1 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder.build()));
        builder1.tag = 2;
        ConfigBuilder builder2 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder1.build()));
        builder2.tag = 3;
        ConfigBuilder builder3 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder2.build()));
        builder3.tag = 4;
        ConfigBuilder builder4 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder3.build()));
        builder4.tag = 5;
        ConfigBuilder builder5 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder4.build()));
        builder5.tag = 6;
        ConfigBuilder builder6 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder5.build()));
        builder6.tag = 7;
        ConfigBuilder builder7 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder6.build()));
        builder7.tag = 8;
        ConfigBuilder builder8 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder7.build()));
        builder8.tag = 9;
        HashMap map = ConfigFactory.mapOf(EncodedRecord.class, builder8.build());
        Collections.unmodifiableMap(new HashMap<>(map));
        // A fresh builder restarts the chain at tag 10, and the chain then runs through tag 14.
        ConfigBuilder builder9 = new ConfigBuilder();
        builder9.tag = 10;
        ConfigBuilder builder10 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder9.build()));
        builder10.tag = 11;
        ConfigBuilder builder11 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder10.build()));
        builder11.tag = 12;
        ConfigBuilder builder12 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder11.build()));
        builder12.tag = 13;
        ConfigBuilder builder13 = ComponentFactory.nextBuilder(ConfigFactory.mapOf(EncodedRecord.class, builder12.build()));
        builder13.tag = 14;
        // The map holding the tag-14 config is converted by BooleanHashUtils.toDescriptor.
        BooleanHashUtils.toDescriptor(ConfigFactory.mapOf(EncodedRecord.class, builder13.build()));
    }

    private LogEventEncoder() {
    }

    @Override
    public final void a(Object obj, Object obj2) {
        // The first argument must be an MD1 and the second an EncoderContext, or the casts throw
        // ClassCastException.
        MD1 event = (MD1) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }

    @Override
    public final void encode(Object value, Object context) {
        // The value must be a LogEventRecord and the context an EncoderContext, or the casts fail.
        LogEventRecord record = (LogEventRecord) value;
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}

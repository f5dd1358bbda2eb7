package obfuscated

/**
 * Both the input and the result may be null, so callers must check the returned descriptor.
 */
interface Factory { fun create(cls: ClassSource?): ClassDescriptor? }

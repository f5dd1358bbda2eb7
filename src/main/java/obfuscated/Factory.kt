/*
 * Creates a class descriptor from a nullable source element; the result may be null.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement as ClassSource

interface Factory { fun create(cls: ClassSource?): ClassDescriptor? }

/*
 * Indexes one package fragment's class protos by class ID when the finder is built. findClass then
 * answers by map lookup and pairs a hit with the shared name resolver, the metadata version and
 * the class source for that ID.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

class ProtoClassFinder(proto: ProtoBuf.PackageFragment, nameResolver: ProtoNameResolverImpl, metadataVersion: MetadataVersion, classSource: (ClassId) -> ClassSource): ClassFinder {
    val nameResolver: ProtoNameResolver = nameResolver
    val metadataVersion: VersionInfo = metadataVersion
    val classSource: (ClassId) -> ClassSource = classSource
    /**
     * Each proto's s0() value is resolved to a ClassId through the name resolver. If two protos
     * map to the same ID, associateBy keeps the later one.
     */
    val classProtos = proto.class_List.associateBy { protos: ProtoBuf.Class -> StateFlows.classIdOf(
            this.nameResolver,
            protos.s0()
        ) }

    override fun findClass(classId: ClassId): ClassProtoData? {
        // An unknown ID returns null without invoking classSource.
        val classProto = classProtos[classId]?: return null
        return ClassProtoData(this.nameResolver, classProto, this.metadataVersion, this.classSource.invoke(classId))
    }
}

/*
 * Immutable record of a typed, timestamped payload with optional RemoteDataInfo, compared field by
 * field in declaration order.
 */
package obfuscated

class RemoteDataPayload(val type: String, val timestamp: Long, val data: PayloadData, val remoteDataInfo: RemoteDataInfo?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RemoteDataPayload) {
            return false
        }
        val rdp = other
        if (type != rdp.type) {
            return false
        }
        if (timestamp != rdp.timestamp) {
            return false
        }
        if (data != rdp.data) {
            return false
        }
        if (remoteDataInfo != rdp.remoteDataInfo) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds the four fields with multiplier 31 in declaration order: ((type·31 + timestamp)·31
        // + data)·31 + info. A null remoteDataInfo adds 0, and Long.hashCode combines the
        // timestamp's high and low 32 bits.
        val i = type.hashCode() * 31
        val j = (i + timestamp.hashCode()) * 31
        val k = (data.hashCode() + j) * 31
        return k + (remoteDataInfo?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "RemoteDataPayload(type=$type, timestamp=$timestamp, data=$data, remoteDataInfo=$remoteDataInfo)"
    }

    companion object
}

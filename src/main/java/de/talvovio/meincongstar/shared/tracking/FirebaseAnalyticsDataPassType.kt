/*
 * Data pass kinds with their Firebase names; SPEED_ON maps to speedon, without an underscore.
 */
package de.talvovio.meincongstar.shared.tracking

enum class FirebaseAnalyticsDataPassType(val firebaseName: String) {
    NONE("none"),
    DATAPASS("datapass"),
    SPEED_ON("speedon")
}

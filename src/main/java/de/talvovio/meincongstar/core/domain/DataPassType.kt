package de.talvovio.meincongstar.core.domain

/**
 * The kind of a data volume (pass) by its backend name; an unknown name is [OTHER].
 */
enum class DataPassType {
    OTHER,
}

package obfuscated

/** A document of the bills list that can be downloaded: its backend [id] and the [fileName] it is saved under. */
interface DownloadableBill {
    val id: String
    val fileName: String
}

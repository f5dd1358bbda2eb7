package obfuscated

/** The test tags of a data volume's texts: its [amount], its [unit] and the [originalVolume] it replaces. */
data class DataVolumeTexts(
    val amount: String,
    val unit: String,
    val originalVolume: String,
)

package obfuscated

/** The test tags of a data volume's texts, under the name the product change's configurator uses. */
typealias DataVolumeTestTags = DataVolumeTexts

package obfuscated

/**
 * Something that holds data of the selected contract; [wipe] drops it when the contract data is
 * cleared (WipeDataModel.clearContractRelatedData).
 */
interface Wipeable {
    fun wipe()
}

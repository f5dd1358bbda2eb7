package obfuscated

/**
 * Where the message board's messages come from; others (a product change) drop its cached
 * messages so the board reads them anew.
 */
interface MessageBoardDataSource {
    fun clearMessagesCache()
}

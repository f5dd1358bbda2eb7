package obfuscated

import javax.inject.Inject

/** Maps the message list of the backend to [MessageBoardItem]s; the repository does the mapping. */
class MessageBoardMessagesMapper @Inject constructor()

package obfuscated

import javax.inject.Inject

/** Maps a message detail of the backend to [MessageBoardMessageDetail]; the repository does the mapping. */
class MessageBoardDetailMapper @Inject constructor()

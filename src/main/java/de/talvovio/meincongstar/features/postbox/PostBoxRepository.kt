/*
 * Loads the customer's postbox message list and single messages, and downloads and opens message
 * attachments. Each method reads the customer id from the auth data store, then calls the
 * protected API on the IO dispatcher. It then maps the response into UI models, or hands it to the
 * file repository to save and display. Both loading methods stop before any request when the id is
 * empty.
 */
package de.talvovio.meincongstar.features.postbox

import android.content.res.Resources
import de.talvovio.meincongstar.core.models.download.DownloadAndShowFileRepository
import de.talvovio.meincongstar.core.models.download.DownloadException
import de.talvovio.meincongstar.core.models.download.OpenOrShareFileException
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.penny.R
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import obfuscated.PostBoxMessage
import obfuscated.PostBoxMessageDetail
import obfuscated.PostBoxMessageDetail.PostBoxAttachment
import obfuscated.ProtectedApiService
import obfuscated.Repository
import obfuscated.formatDate

@Repository
@Singleton
class PostBoxRepository @Inject constructor(
    private val authRepository: AuthRepository,
    private val protectedServices: ProtectedApiService,
    private val downloadAndShowFileRepository: DownloadAndShowFileRepository,
    private val resources: Resources,
) {

    /**
     * Fetch, save and open run in that order. Any failure reaches the caller as a
     * DownloadException or an OpenOrShareFileException.
     */
    suspend fun downloadAndShowAttachment(messageId: String, attachment: PostBoxAttachment) {
        withContext(Dispatchers.IO) {
            try {
                val customerId = authRepository.dataStore.customerId
                val response = protectedServices.api.getPostBoxAttachment(
                    customerId,
                    messageId,
                    attachment.id,
                )
                val file = downloadAndShowFileRepository.downloadFile(response, attachment.fileName)
                // A blank mime type falls back to PDF. Because getPostBoxMessage turns a null mime
                // type into an empty string, this fallback covers missing ones too.
                downloadAndShowFileRepository.showFile(
                    file = file,
                    mimeType = attachment.mimeType.ifEmpty { "application/pdf" },
                )
            } catch (e: Exception) {
                // Download and open errors already carry a message; anything else is wrapped
                if (e is DownloadException || e is OpenOrShareFileException) {
                    throw e
                }
                // Any other exception is replaced by one carrying the localized attachment error
                // text, with the original kept as its cause.
                throw DownloadException(resources.getString(R.string.postbox_attachment_error), e)
            }
        }
    }

    suspend fun getPostBoxMessage(messageId: String): PostBoxMessageDetail =
        withContext(Dispatchers.IO) {
            val customerId = authRepository.dataStore.customerId
            // check throws IllegalStateException, so an empty id fails before the request is sent.
            check(customerId.isNotEmpty()) { "customerId cannot be null or empty when loading postbox message" }

            val dto = protectedServices.api.getPostBoxMessage(
                customerId, messageId
            )

            // A missing attachment list becomes an empty list, so callers never receive null here.
            PostBoxMessageDetail(
                id = dto.id,
                date = dto.date.formatDate(),
                subject = dto.subject.orEmpty(),
                body = dto.body.orEmpty(),
                attachments = dto.attachments?.map {
                    // fileSize is divided by 1024 before the KB suffix is added, so a size of 4096
                    // is shown as 4.
                    PostBoxAttachment(
                        id = it.id,
                        fileName = it.fileName,
                        mimeType = it.mimeType.orEmpty(),
                        fileSize = "${it.fileSize / 1024} KB"
                    )
                } ?: emptyList()
            )
        }

    suspend fun getPostBoxMessages(): List<PostBoxMessage> =
        withContext(Dispatchers.IO) {
            val customerId = authRepository.dataStore.customerId
            check(customerId.isNotEmpty()) { "customerId cannot be null or empty when loading postbox messages" }

            // Each DTO maps to one list item with a formatted date, and the subject is passed
            // through unchanged.
            protectedServices.api.getPostBoxMessages(
                customerId,
            ).map { dto ->
                PostBoxMessage(
                    id = dto.id,
                    date = dto.date.formatDate(),
                    subject = dto.subject,
                )
            }
        }
}

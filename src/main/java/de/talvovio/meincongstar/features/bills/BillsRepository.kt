/*
 * Fetches the current customer's bills and opens a single bill as a PDF. getBills calls the API on
 * the IO dispatcher, maps each DTO to a Bill and drops any whose type matches no BillType
 * constant. downloadAndShowBillsInformation writes the PDF body to a file on IO, then opens it.
 * Both use the customerId from the auth data store.
 */
package de.talvovio.meincongstar.features.bills

import de.talvovio.meincongstar.core.models.download.DownloadAndShowFileRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.features.bills.mars.BillType
import java.io.File
import java.util.Locale
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.Bill
import obfuscated.DateFormatter
import javax.inject.Inject
import obfuscated.ProtectedApiService
import javax.inject.Singleton
import obfuscated.cacheControlHeader
import okhttp3.ResponseBody

@Singleton
class BillsRepository @Inject constructor(
    val protectedServices: ProtectedApiService,
    private val authRepository: AuthRepository,
    private val downloadAndShowFileRepository: DownloadAndShowFileRepository
) {

    suspend fun getBills(forceRefresh: Boolean): List<Bill> = withContext(AppDispatchers.IO) {
        val maxAge: Int
        // A forced refresh passes max-age 0 to cacheControlHeader; otherwise 300 allows a cached
        // response.
        if (forceRefresh) {
            maxAge = 0
        } else {
            maxAge = 300
        }

        val customerId: String = authRepository.dataStore.customerId
        val billDtos = protectedServices.api
            .getBills(customerId, cacheControlHeader(maxAge))

        val mappedBills: List<Bill> = billDtos.map { dto ->
            var billName: String = dto.name
            // The suffix check ignores case, so "Bill.PDF" stays as it is, while "Bill" becomes
            // "Bill.pdf".
            if (!billName.lowercase(Locale.GERMAN).endsWith(".pdf")) {
                billName = billName + ".pdf"
            }

            // A missing bill number becomes an empty string, not null.
            val billNumber: String = dto.number ?: ""
            val billType: String? = dto.type
            Bill(
                dto.id,
                billNumber,
                billName,
                DateFormatter.parseDate(dto.date),
                dto.period,
                dto.amount,
                BillType.entries
                    .firstOrNull { type ->
                        type.name.lowercase(Locale.ROOT) == billType?.lowercase(Locale.ROOT)
                    } ?: BillType.UNKNOWN
            )
        }

        // UNKNOWN is used only as a marker here, so callers never see bills of that type.
        mappedBills.filter { bill -> bill.type != BillType.UNKNOWN }
    }

    suspend fun downloadAndShowBillsInformation(id: String, fileName: String) {
        val file: File = withContext(AppDispatchers.IO) {
            val response: ResponseBody =
                protectedServices.api.getBillPdf(
                    authRepository.dataStore.customerId,
                    id
                )
            downloadAndShowFileRepository.downloadFile(
                response,
                fileName
            )
        }
        // showFile runs after withContext returns, on the caller's dispatcher, and only once the
        // file has been fully written.
        downloadAndShowFileRepository.showFile(file, "application/pdf")
    }

    companion object
}

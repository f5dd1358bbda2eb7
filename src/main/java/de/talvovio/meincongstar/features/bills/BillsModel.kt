package de.talvovio.meincongstar.features.bills

import android.content.Context
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.bills.mars.Bill
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable

/**
 * The customer's bills for the older screens: the list (v12 bills) and each bill's PDF, which is
 * kept in the app's cache so it can be shown and shared.
 */
@ApplicationScope
@Singleton
class BillsModel @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore,
    private val context: Context
) {

    fun getBills(): Observable<Resource<List<Bill>>> =
        marsService.getBills(systemDataStore.customerId).map { Resource.fromResult(it) }

    /** The customer's bills; fails when they could not be loaded. */
    val billsObservable: Observable<List<Bill>>
        get() = getBills().map { resource -> resource.data ?: throw resource.error ?: IllegalStateException("no bills") }

    /**
     * Downloads the PDF of [bill] into the cache and hands on the file; fails when the download
     * does.
     */
    fun createObservable(bill: Bill): Observable<File> =
        marsService.getBillPdf(systemDataStore.customerId, bill.id)
            .map { Resource.fromResult(it) }
            .map { resource ->
                val body = resource.data ?: throw resource.error ?: IllegalStateException("bill without PDF")
                val file = File(File(context.cacheDir, BILLS_DIRECTORY).apply { mkdirs() }, "${bill.id}.pdf")
                body.use { pdf -> file.outputStream().use { pdf.byteStream().copyTo(it) } }
                file
            }

    companion object {
        /** Below the cache directory; the file provider shares the files from there. */
        const val BILLS_DIRECTORY = "bills"
    }
}

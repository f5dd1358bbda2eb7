/*
 * Feeds one load answer into a LoadDataProcessor built on fresh DAOs. A subscriber on the contract
 * DAO records, for each non-null contract it sees, what the option and phone DAOs hold at that
 * moment. The observer can run on another thread, so the test polls before it asserts. The
 * assertions need exactly one record, with the option and the phone already in place.
 */
package de.talvovio.meincongstar.features.main

import de.talvovio.meincongstar.features.bankaccount.BankAccountDao
import de.talvovio.meincongstar.features.contracts.ContractDao
import de.talvovio.meincongstar.features.helpandservice.service.ServiceDao
import de.talvovio.meincongstar.features.main.mars.LoadResponse
import de.talvovio.meincongstar.features.options.AvailableOptionDao
import de.talvovio.meincongstar.features.options.BookedOptionDao
import de.talvovio.meincongstar.features.options.FootnoteDao
import de.talvovio.meincongstar.features.options.InfoTextContentDao
import de.talvovio.meincongstar.features.options.OptionDao
import de.talvovio.meincongstar.features.options.OptionGroupContentDao
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.database.Option
import de.talvovio.meincongstar.shared.database.Phone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The load answer reaches the stores' observers only once every store holds it, so an observer
 * of the contract already finds the contract's options and the customer's phones.
 */
@RunWith(RobolectricTestRunner::class)
class LoadDataProcessorTest {

    /**
     * Only these DAOs are kept in fields, because the checks read them; the rest are passed in
     * fresh.
     */
    private val customerDao = CustomerDao()
    private val phoneDao = PhoneDao()
    private val contractDao = ContractDao()
    private val optionDao = OptionDao()
    private val bookedOptionDao = BookedOptionDao()
    private val processor = LoadDataProcessor(
        customerDao, phoneDao, contractDao, ServiceDao(), BankAccountDao(), bookedOptionDao,
        AvailableOptionDao(), optionDao, OptionGroupContentDao(), InfoTextContentDao(), FootnoteDao()
    )

    @Test
    fun observersSeeAllStoresFilled() {
        val seen = mutableListOf<String>()
        // The stores are read inside the callback, so a store filled after the contract arrives
        // would show up as an empty list or a count of 0.
        contractDao.itemObservable.subscribe { contract ->
            if (contract != null) seen += "${contract.contractNumber} ${optionDao.listItems().map { it.id }} ${phoneDao.listItems().size}"
        }
        val option = Option(id = "data-1", name = "Datenpass")
        // The option is reachable only through the contract's booked option, yet it must end up in
        // the option store.
        val contract = Contract("C-1", "P-1", bookedOptions = listOf(BookedOption(id = "7", option = option)))
        // One mobile phone, so the recorded phone count is expected to be 1.
        val customer = Customer(mobilePhone = Phone("0151", "1111111"))

        processor.process(LoadResponse(contract, customer), null)

        awaitEmission { seen.isNotEmpty() }
        // There must be exactly one entry: "C-1", option ids [data-1] and one phone. A second
        // contract emission would add a second entry and fail the test.
        assertEquals(listOf("C-1 [data-1] 1"), seen)
        assertEquals(option, bookedOptionDao.listItems().single().option)
    }

    /**
     * Polls every 5 ms until the condition holds or 2000 ms have passed. It returns quietly on
     * timeout, which leaves the failure to the assertions that follow.
     */
    private fun awaitEmission(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 2000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(5)
    }
}

/*
 * Takes one parsed load answer and writes it into eleven in-memory stores with their observers
 * held back, then notifies all of them in one pass at the end. The customer part and the contract
 * part are each written only when present, so an answer without a contract leaves the contract,
 * tariff, bank account, option and text stores as they were; all eleven are still notified. From
 * the contract it derives an option list without repeated ids and, from the tariff's option
 * groups, one group content per group, one info text per subgroup and the collected footnotes.
 * process and reset are synchronized, so answers are applied one at a time, while the server time
 * can be read without the lock.
 */
package de.talvovio.meincongstar.features.main;

import androidx.annotation.Nullable;

import de.talvovio.injection.ApplicationScope;
import de.talvovio.meincongstar.features.bankaccount.BankAccountDao;
import de.talvovio.meincongstar.features.contracts.ContractDao;
import de.talvovio.meincongstar.features.helpandservice.service.ServiceDao;
import de.talvovio.meincongstar.features.main.mars.LoadResponse;
import de.talvovio.meincongstar.features.main.mars.ServiceOptionGroup;
import de.talvovio.meincongstar.features.main.mars.ServiceSubGroup;
import de.talvovio.meincongstar.features.options.AvailableOptionDao;
import de.talvovio.meincongstar.features.options.BookedOptionDao;
import de.talvovio.meincongstar.features.options.FootnoteDao;
import de.talvovio.meincongstar.features.options.InfoTextContentDao;
import de.talvovio.meincongstar.features.options.OptionDao;
import de.talvovio.meincongstar.features.options.OptionGroupContentDao;
import de.talvovio.meincongstar.features.options.mars.NoOptionInformation;
import de.talvovio.meincongstar.shared.database.AvailableOption;
import de.talvovio.meincongstar.shared.database.BookedOption;
import de.talvovio.meincongstar.shared.database.Contract;
import de.talvovio.meincongstar.shared.database.Customer;
import de.talvovio.meincongstar.shared.database.Dao;
import de.talvovio.meincongstar.shared.database.Footnote;
import de.talvovio.meincongstar.shared.database.InfoTextContent;
import de.talvovio.meincongstar.shared.database.Option;
import de.talvovio.meincongstar.shared.database.OptionGroupContent;
import de.talvovio.meincongstar.shared.database.Phone;

import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Spreads the answer of v12/load over the in-memory stores: the customer and his phones, the
 * selected contract with its tariff (service), bank account and options, and the texts of the
 * tariff's option groups. All stores are filled first and their observers notified afterwards,
 * so no observer sees a half-updated state.
 */
@ApplicationScope
@Singleton
public class LoadDataProcessor {

    private final CustomerDao customerDao;
    private final PhoneDao phoneDao;
    private final ContractDao contractDao;
    private final ServiceDao serviceDao;
    private final BankAccountDao bankAccountDao;
    private final BookedOptionDao bookedOptionDao;
    private final AvailableOptionDao availableOptionDao;
    private final OptionDao optionDao;
    private final OptionGroupContentDao optionGroupContentDao;
    private final InfoTextContentDao infoTextContentDao;
    private final FootnoteDao footnoteDao;
    /**
     * The same eleven stores in the order process notifies them; a store added to the fields must
     * be added here too, or process will not notify its observers.
     */
    private final List<Dao> daos;

    /** The server's clock when the last processed answer was sent; null before one or without it. */
    @Nullable
    private volatile LocalDateTime serverTime;

    @Inject
    public LoadDataProcessor(CustomerDao customerDao, PhoneDao phoneDao, ContractDao contractDao,
                             ServiceDao serviceDao, BankAccountDao bankAccountDao,
                             BookedOptionDao bookedOptionDao, AvailableOptionDao availableOptionDao,
                             OptionDao optionDao, OptionGroupContentDao optionGroupContentDao,
                             InfoTextContentDao infoTextContentDao, FootnoteDao footnoteDao) {
        this.customerDao = customerDao;
        this.phoneDao = phoneDao;
        this.contractDao = contractDao;
        this.serviceDao = serviceDao;
        this.bankAccountDao = bankAccountDao;
        this.bookedOptionDao = bookedOptionDao;
        this.availableOptionDao = availableOptionDao;
        this.optionDao = optionDao;
        this.optionGroupContentDao = optionGroupContentDao;
        this.infoTextContentDao = infoTextContentDao;
        this.footnoteDao = footnoteDao;
        // Arrays.asList gives a fixed-size list, which is enough because it is only iterated.
        this.daos = Arrays.asList(customerDao, phoneDao, contractDao, serviceDao, bankAccountDao,
                bookedOptionDao, availableOptionDao, optionDao, optionGroupContentDao,
                infoTextContentDao, footnoteDao);
    }

    /**
     * The field is volatile, so this read sees the latest value without taking the lock that
     * process holds.
     */
    @Nullable
    public LocalDateTime getServerTime() {
        return serverTime;
    }

    public synchronized void process(LoadResponse response, @Nullable LocalDateTime serverTime) {
        // Set before the stores are written, so a caller of getServerTime may see the new time
        // while the stores still hold the previous answer; a null argument replaces any earlier
        // time with null.
        this.serverTime = serverTime;

        Customer customer = response.getCustomer();
        // Without a customer, the customer and phone stores keep the previous answer's contents.
        if (customer != null) {
            customerDao.setItemWithoutUpdatingObservers(customer);
            // Landline first, then mobile, each only if present: zero, one or two phones, and an
            // empty list is still passed on.
            List<Phone> phones = new ArrayList<>();
            if (customer.getLandLinePhone() != null) phones.add(customer.getLandLinePhone());
            if (customer.getMobilePhone() != null) phones.add(customer.getMobilePhone());
            phoneDao.setItemsWithoutUpdatingObservers(phones);
        }

        Contract contract = response.getContract();
        if (contract != null) {
            contractDao.setItemWithoutUpdatingObservers(contract);
            // The tariff is stored even when it is null, the case the group handling below guards
            // against.
            serviceDao.setItemWithoutUpdatingObservers(contract.getService());
            bankAccountDao.setItemWithoutUpdatingObservers(contract.getBankAccount());

            // A missing list becomes an empty one, so the stores get an empty list rather than
            // null and the loops below need no null checks.
            List<BookedOption> booked = contract.getBookedOptions() != null ? contract.getBookedOptions() : new ArrayList<>();
            List<AvailableOption> available = contract.getAvailableOptions() != null ? contract.getAvailableOptions() : new ArrayList<>();
            bookedOptionDao.setItemsWithoutUpdatingObservers(booked);
            availableOptionDao.setItemsWithoutUpdatingObservers(available);

            // Each option once, by id, booked ones first.
            Map<String, Option> options = new LinkedHashMap<>();
            for (BookedOption option : booked) {
                // putIfAbsent keeps the first option for an id: booked [A] with available [A, B]
                // gives A from the booked entry, then B.
                if (option.getOption() != null) options.putIfAbsent(option.getOption().getId(), option.getOption());
            }
            for (AvailableOption option : available) {
                if (option.getOption() != null) options.putIfAbsent(option.getOption().getId(), option.getOption());
            }
            // Passed in insertion order, booked options first.
            optionDao.setItemsWithoutUpdatingObservers(options.values());

            List<OptionGroupContent> groupContents = new ArrayList<>();
            List<InfoTextContent> infoTexts = new ArrayList<>();
            List<Footnote> footnotes = new ArrayList<>();
            // Without a tariff, or with a tariff that has no groups, the three text stores below
            // get empty lists.
            List<ServiceOptionGroup> groups = contract.getService() != null ? contract.getService().getGroups() : null;
            if (groups != null) {
                for (ServiceOptionGroup group : groups) {
                    NoOptionInformation noOption = group.getNoOption();
                    // When the group has no NoOptionInformation, its four no-option fields are
                    // null while group type and name are still set.
                    groupContents.add(new OptionGroupContent(
                            group.getGroupType(),
                            noOption != null ? noOption.getLabel() : null,
                            group.getName(),
                            noOption != null ? noOption.getFootnotes() : null,
                            noOption != null ? noOption.getInfoText() : null,
                            noOption != null ? noOption.getCheckoutText() : null));
                    if (group.getSubGroups() != null) {
                        for (ServiceSubGroup subGroup : group.getSubGroups()) {
                            // Each subgroup's info text carries both its own type and its group's;
                            // its footnotes are copied into a new list, and a null list stays
                            // null.
                            infoTexts.add(new InfoTextContent(
                                    subGroup.getSubGroupType(),
                                    group.getGroupType(),
                                    subGroup.getInfoText(),
                                    subGroup.getFootnotes() != null ? new ArrayList<>(subGroup.getFootnotes()) : null));
                        }
                    }
                    if (group.getGroupFootnotes() != null) footnotes.addAll(group.getGroupFootnotes());
                }
            }
            // Option footnotes follow all group footnotes, in the map's order; nothing removes
            // repeats, so a footnote shared by a group and an option, or by two options, is stored
            // twice.
            for (Option option : options.values()) {
                if (option.getFootnotes() != null) footnotes.addAll(option.getFootnotes());
            }
            optionGroupContentDao.setItemsWithoutUpdatingObservers(groupContents);
            infoTextContentDao.setItemsWithoutUpdatingObservers(infoTexts);
            footnoteDao.setItemsWithoutUpdatingObservers(footnotes);
        }

        // Notified only after every store is written, so an observer of one store that reads
        // another sees this answer in both; each store is notified even when this answer did not
        // touch it.
        for (Dao dao : daos) {
            dao.updateObservers();
        }
    }

    /** Forgets the state of the last processed answer; the stores themselves are wiped separately. */
    public synchronized void reset() {
        // Takes the same lock as process, so it cannot land in the middle of an answer being
        // applied.
        serverTime = null;
    }
}

package de.talvovio.meincongstar.features.contract

import android.app.Application
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.activatesim.AddPosSimCardScreen
import de.talvovio.meincongstar.features.activatesim.AddSimCardScreen
import de.talvovio.meincongstar.features.activatesim.scan.ScanPrepaidActivationCardScreen
import de.talvovio.meincongstar.features.contract.details.FairContractDetailsScreen
import de.talvovio.meincongstar.features.options.BookedOptionDetailScreen
import de.talvovio.meincongstar.features.options.OptionsNewScreen
import de.talvovio.meincongstar.features.options.checkout.OptionOrderCheckoutScreen
import de.talvovio.meincongstar.features.simcard.book.checkout.BookSimCardCheckoutScreen
import de.talvovio.meincongstar.features.simcard.book.overview.BookSimCardOverviewScreen
import de.talvovio.meincongstar.features.simcard.book.overview.detail.MultiSimDetailScreen
import de.talvovio.meincongstar.features.simcard.book.success.BookSimCardSuccessScreen
import de.talvovio.meincongstar.features.simcard.manage.ConfirmMultiSimTerminationScreen
import de.talvovio.meincongstar.features.simcard.manage.ManageSimCardScreen
import de.talvovio.meincongstar.features.simcard.overviewlist.SimCardListScreen
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class ContractInitializer : Initializer {

	/**
	 * Requires CoreInitializer.
	 */
	override fun dependencies(): List<Class<out Initializer>> = listOf(
		CoreInitializer::class.java
	)

	override fun initialize(application: Application) {
		// Maps the "contract" route to ContractScreen, passing the lambda's navigation arguments
		// through as its Bundle.
		inject<NavigationRegistry>().register(
			NavigationEntry(
				"contract",
				NavigationEntry.Options(false)
			) {
				ContractScreen(it)
			}
		)
		// The contract tab's current product card opens the contract details.
		inject<NavigationRegistry>().register(NavigationEntry("my_contract") { FairContractDetailsScreen(it) })
		// The contract tab's options entry opens the booked and bookable options of the contract.
		inject<NavigationRegistry>().register(NavigationEntry("options") { OptionsNewScreen(it) })
		// The contract tab's SIM card and PIN/PUK entries open the SIM card list, a card its
		// manage screen, an extra card its cancellation.
		inject<NavigationRegistry>().register(NavigationEntry("sim_card_overview_list") { SimCardListScreen(it) })
		inject<NavigationRegistry>().register(NavigationEntry("manage_sim_card") { ManageSimCardScreen(it) })
		inject<NavigationRegistry>().register(NavigationEntry("confirm_multi_sim_termination") { ConfirmMultiSimTerminationScreen(it) })
		// Booking an extra card: its overview and details, after the one-time code its checkout,
		// then the confirmation.
		inject<NavigationRegistry>().register(NavigationEntry("book_sim_card") { BookSimCardOverviewScreen(it) })
		inject<NavigationRegistry>().register(NavigationEntry("multi_sim_details") { MultiSimDetailScreen(it) })
		inject<NavigationRegistry>().register(NavigationEntry("book_sim_card_checkout") { BookSimCardCheckoutScreen(it) })
		inject<NavigationRegistry>().register(NavigationEntry("book_sim_card_success") { BookSimCardSuccessScreen(it) })
		// Activating a new prepaid SIM card, from the login's link and the bottom bar.
		inject<NavigationRegistry>().register(NavigationEntry("activate_sim_card") { AddSimCardScreen(it) })
		// A card bought at a point of sale: taking the old number along or not, in the web.
		inject<NavigationRegistry>().register(NavigationEntry("activate_pos_sim_card") { AddPosSimCardScreen(it) })
		inject<NavigationRegistry>().register(NavigationEntry("scan_sim_card") { ScanPrepaidActivationCardScreen(it) })
		// The options screen's available option opens its checkout, a booked one its details.
		inject<NavigationRegistry>().register(NavigationEntry("option_order_checkout") { OptionOrderCheckoutScreen(it) })
		inject<NavigationRegistry>().register(NavigationEntry("booked_option_details") { BookedOptionDetailScreen(it) })
		// The prolongation and device purchase deep links open the chosen contract's link.
		inject<NavigationRegistry>().register(NavigationEntry("contract_link") { ContractLinkScreen(it) })
	}

	override fun onApplicationCreate(application: Application) {
		super.onApplicationCreate(application)
	}
}

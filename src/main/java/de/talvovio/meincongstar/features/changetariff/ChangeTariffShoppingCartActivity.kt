/*
 * Shows the cart step of a tariff change: the chosen product, its selected options with their
 * prices, promotions and footnotes, and two legal switches that must be on before ordering.
 * onCreate reads the selection from the intent into the inherited viewModel, attaches the
 * presenter and builds each section in a fixed order, ending with the total price. Tapping submit
 * runs validateAndSubmit, which validates the switches, tracks two events and hands the order to
 * the presenter. The view callbacks then drive the outcome: showLoading toggles a blocking
 * progress dialog, showSummary opens the order confirmation screen, and showError offers a retry
 * or a return to the data screen.
 */
package de.talvovio.meincongstar.features.changetariff

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.mobsandgeeks.saripaar.annotation.CheckedWithErrorView
import com.mobsandgeeks.saripaar.annotation.Order
import de.talvovio.meincongstar.databinding.ChangeTariffPriceBinding
import de.talvovio.meincongstar.databinding.ChangeTariffShoppingCartBinding
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.mydata.MyDataActivity
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.customviews.CheckMarkListView
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.util.DateFormatter
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.ListUtils
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.penny.R
import java.util.Collections
import javax.inject.Inject
import org.threeten.bp.LocalDate

class ChangeTariffShoppingCartActivity : ChangeTariffBaseActivity(), ChangeTariffShoppingCartView {

    @Inject
    lateinit var externalUrls: ExternalUrls

    lateinit var binding: ChangeTariffShoppingCartBinding
    /**
     * Built in onCreate only after both switches are assigned, and used by validateAndSubmit to
     * check them.
     */
    lateinit var validationController: ValidationController
    @Inject
    lateinit var presenter : ChangeTariffPresenter

    /**
     * Ties this switch to its own error view and message; Order 1 ranks it before the withdrawal
     * switch, which carries Order 2.
     */
    @CheckedWithErrorView(messageResId = R.string.change_tariff_shopping_cart_accept_terms, errorViewId = R.id.accept_legal_view_terms_and_privacy_error)
    @Order(1) lateinit var switchTermsAndPrivacy: SwitchCompat

    @CheckedWithErrorView(messageResId = R.string.change_tariff_shopping_cart_accept_terms, errorViewId = R.id.accept_legal_view_withdrawal_hint_error)
    @Order(2) lateinit var switchWithdrawalHint: SwitchCompat

    /**
     * Keeps the latest error dialog so that a new showError can dismiss it before showing another.
     */
    private var dialog: AppDialog? = null
    /**
     * Created on the first showLoading(true) and reused by later calls.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Both models are assigned in setupProductPrice; until then totalPriceModel is null and
     * updatePrice has no effect.
     */
    private var productPriceModel: PriceRowModel? = null
    private var totalPriceModel: PriceRowModel? = null

    /**
     * Builds one option row from the option layout: promotion hint, group icon, name, checkout
     * bullets and the option's own price row.
     */
    private fun createOptionView(optionGroup: ChangeTariffData.OptionGroup?,
                                        option: ChangeTariffData.Option?): ViewGroup {
        val inflater = layoutInflater
        // Inflated with the options container's layout params but not attached; setupOptions adds
        // it to the container itself.
        val optionView = inflater.inflate(R.layout.change_tariff_shopping_cart_option, binding.changeTariffShoppingCartOptions, false) as ViewGroup

        // the promotion hint is only shown for promotional offers
        if (option != null && option.isPromotionalOffer) {
            val promotionHint = optionView.findViewById<View>(R.id.change_tariff_shopping_cart_option_promotion_hint)!!
            promotionHint.visibility = View.VISIBLE
        }

        // icon
        val drawable = ChangeTariffStyles.getIconDrawable(this, optionGroup?.type, productColor)
        val optionIcon = optionView.findViewById<ImageView>(R.id.change_tariff_shopping_cart_option_icon)!!
        optionIcon.setImageDrawable(drawable)
        // name
        val optionName = optionView.findViewById<TextView>(R.id.change_tariff_shopping_cart_option_name)!!

        // The option name is always white, whatever the product color.
        optionName.setTextColor(ContextCompat.getColor(this, R.color.text_color_white))
        optionName.text = option?.name

        // description
        val bulletsView = optionView.findViewById<CheckMarkListView>(R.id.change_tariff_shopping_cart_bullets)!!
        val checkedOut = option?.checkout
        // A null checkout gives an empty list, so the bullets view receives no items.
        bulletsView.addItems(productColor, checkedOut?.toList() ?: emptyList())

        // option price
        bindOptionPrice(optionView, option)
        return optionView
    }

    /**
     * Fills the price row inside one option view, using fixed intermediary text and background
     * colors and a price color chosen from the selected product's type and homespot flag.
     */
    private fun bindOptionPrice(optionView: ViewGroup, option: ChangeTariffData.Option?) {

        val priceRowView = optionView.findViewById<View>(R.id.change_tariff_product_price)!!
        val textColor = ContextCompat.getColor(this, R.color.change_tariff_text_color_confirmation_intermediary_price)
        val backgroundColor = ContextCompat.getColor(this, R.color.change_tariff_confirmation_intermediary_price_bg)
        val priceColor = ChangeTariffStyles.getPriceColor(selectedProduct?.type, selectedProduct?.isHomespot == true)

        val optionGroup = findOptionGroup(option)
        // The title embeds the option group's name; when no group matches the option, null is
        // passed to the format.
        val optionsTitle = ResourceFormatter
                .format(this, R.string.change_tariff_shopping_cart_selected_options_name,
                        optionGroup?.name)

        val priceRow = PriceRowModel(optionsTitle, textColor, priceColor, backgroundColor)
        // The price is set only when the option has a recurring price; otherwise the row model
        // keeps no price.
        option?.recurringPrice?.let {priceRow.setPrice(it) }

        // Attaches a binding to the row view that is already inflated and assigns the model to it.
        val binding: ChangeTariffPriceBinding? = DataBindingUtil.bind(priceRowView!!)
        binding?.priceRow = priceRow

        val footnoteView = priceRowView.findViewById<ImageView>(R.id.change_tariff_product_footnote)!!

        // The icon is hidden only when the footnote list exists and is empty; with a null option
        // or null footnotes the check is false, so the icon stays and a tap opens the dialog with
        // an empty list.
        if (option?.footnotes?.isEmpty() == true) {
            footnoteView.visibility = View.GONE
        } else {
            footnoteView.setOnClickListener { showOptionFootnotes(option) }
        }

    }

    /**
     * Describes the contract after the change from the selected product, for the confirmation
     * screen.
     */
    private fun buildSuccessorContract(): ChangeTariffData.SuccessorContract {
        val successorBuilder = ChangeTariffData.SuccessorContract.newBuilder()
        successorBuilder.apply {
            setName(selectedProduct?.name)
            setHomespot(selectedProduct?.isHomespot)
            setStartDateService(selectedProduct?.earliestPossibleChangeDate)
            // The order date is today at the moment showSummary runs, while the service start
            // comes from the product's earliest possible change date.
            setOrderDate(DateFormatter.formatDate(LocalDate.now()))
            setType(selectedProduct?.type)
        }

        return successorBuilder.build()
    }

    private fun openMyData() {
        val intent = Intent(this, MyDataActivity::class.java)
        // CLEAR_TOP makes an existing MyDataActivity in the task come forward, and the activities
        // above it, this cart included, are finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    private fun setProductInfo(contractType: ContractType?, isFlex: Boolean, productName: String?) {
        val flexTextView = binding.changeTariffShoppingCartProductInfo
        // Every contract type except PRE_PAID, null included, shows the flex or not-flex line.
        if (contractType !== ContractType.PRE_PAID) {
            flexTextView.visibility = View.VISIBLE
            flexTextView.setText(if (isFlex) R.string.change_tariff_shopping_cart_title_is_flex else R.string.change_tariff_shopping_cart_title_is_not_flex)
        } else {
            flexTextView.visibility = View.GONE
        }

        val productNameTextView = binding.changeTariffShoppingCartProductName

        productNameTextView.text = productName
    }

    private fun setupLegalUsps() {
        val legalUspsView = binding.changeTariffShoppingCartLegalUsps
        // A missing product or missing legal USPs yields an empty list.
        legalUspsView.addItems(productColor, selectedProduct?.legalUsps ?: emptyList())
    }

    /**
     * Binds two rows: the product price row and the total price row. The total row's model gets
     * its price later, through updatePrice.
     */
    private fun setupProductPrice(product: ChangeTariffData.Product?) {
        val backgroundColor = productColor
        val priceColor = ChangeTariffStyles.getPriceColor(product?.type, product?.isHomespot == true)
        val textColor = ContextCompat.getColor(this, R.color.change_tariff_text_color_confirmation_intermediary_price)
        val bgColor = ContextCompat.getColor(this, R.color.change_tariff_confirmation_intermediary_price_bg)
        val productPriceTitle = ResourceFormatter.format(this, R.string.change_tariff_shopping_cart_product_price_title)
        // This activity-wide lookup runs before setupOptions adds option rows, which reuse this
        // id. The total row is bound separately by searching inside totalPriceView.
        val changeTariffProductPriceConstraintLayout: ViewGroup? = findViewById<ConstraintLayout>(R.id.change_tariff_product_price)!!
        val productPriceRowBinding: ChangeTariffPriceBinding? = DataBindingUtil.bind(changeTariffProductPriceConstraintLayout!!)

        productPriceModel = PriceRowModel(productPriceTitle, textColor, priceColor, bgColor)
        // The price is set only when the product has one.
        product?.price?.let {productPriceModel?.setPrice(it) }
        productPriceRowBinding?.priceRow = productPriceModel
        productPriceRowBinding?.lifecycleOwner = this
        changeTariffProductPriceConstraintLayout?.findViewById<ImageView>(R.id.change_tariff_product_footnote)?.setOnClickListener { showProductFootnotes() }


        // The total row uses totalPriceColor for both title and price and the product color as its
        // background, unlike the product row's fixed colors.
        val totalPriceTextColor = totalPriceColor
        val totalPriceTitle = ResourceFormatter.format(this, R.string.change_tariff_total_price_title)
        val totalPriceView = binding.changeTariffShoppingCartTotalPrice
        val totalPriceRowBinding: ChangeTariffPriceBinding? = DataBindingUtil.bind(totalPriceView.findViewById<View>(R.id.change_tariff_product_price)!!)

        totalPriceView.setBackgroundColor(backgroundColor)
        totalPriceModel = PriceRowModel(totalPriceTitle, totalPriceTextColor, totalPriceTextColor, backgroundColor)

        totalPriceRowBinding?.priceRow = totalPriceModel
        totalPriceRowBinding?.lifecycleOwner = this
        // Tapping the total's footnote icon shows the product's footnotes merged with those of all
        // options.
        totalPriceView.findViewById<ImageView>(R.id.change_tariff_product_footnote)?.setOnClickListener { showTotalFootnotes() }
    }

    private fun showProductFootnotes() {
        // Nothing is shown when there is no product or it has no footnotes.
        selectedProduct?.footnotes?.let { showFootnoteDialog(it, productColor) }
    }

    private fun setupPromotions(product: ChangeTariffData.Product?) {
        // Promotions are gathered from the product together with every selected option.
        val promotions = collectPromotions(product, selectedOptions)

        // The hint and the list are passed as one group of views, so setupPromotionsView treats
        // both together.
        val hiddenElements = listOf<View>(binding.changeTariffShoppingCartProductPromotionsHint, binding.changeTariffShoppingCartProductPromotions)

        setupPromotionsView(hiddenElements, binding.changeTariffShoppingCartProductPromotions, promotions, R.color.text_color_white, viewModel.textColorResId)
    }

    /**
     * With no selected options, the headline, the container and the promotions divider are all
     * hidden. Otherwise they are shown and one row is added per option.
     */
    private fun setupOptions() {
        val elements = listOf<View>(binding.changeTariffShoppingCartOptionHeadline, binding.changeTariffShoppingCartOptions, binding.changeTariffConfiguratorOptionsPromotionsDivider)
        if (ListUtils.isEmpty(selectedOptions)) {
            for (element in elements) {
                element.visibility = View.GONE
            }
        } else {
            for (element in elements) {
                element.visibility = View.VISIBLE
            }

            selectedOptions.forEachIndexed { index, option ->
                val optionGroup = findOptionGroup(option)
                val optionView = createOptionView(optionGroup, option)
                val optionsLayout = binding.changeTariffShoppingCartOptions
                optionsLayout.addView(optionView)

                // A dashed divider follows every option except the last; three options give
                // option, line, option, line, option.
                if (index != selectedOptions.size - 1) {
                    val view = layoutInflater.inflate(R.layout.dashed_line, optionsLayout, false)
                    optionsLayout.addView(view)
                }
            }
        }
    }

    private fun showOptionFootnotes(option: ChangeTariffData.Option?) {
        // A null option or null footnotes gives an empty list to the dialog.
        showFootnoteDialog(option?.footnotes ?: emptyList(), productColor)
    }

    private fun showTotalFootnotes() {
        // Product footnotes come first, then each option's footnotes in selection order, with no
        // removal of duplicates; a product with 2 and two options with 1 each give 4 entries.
        val allFootnotes = mutableListOf<Footnote>()

        // add all product footnotes
        selectedProduct?.footnotes?.let { allFootnotes.addAll(it) }

        // add all options footnotes
        selectedOptions.forEach { it.footnotes?.let { option -> allFootnotes.addAll(option) } }

        // show the combined footnotes
        showFootnoteDialog(allFootnotes, productColor)
    }

    /**
     * Opens the order confirmation screen with a successor contract built from the current
     * selection.
     */
    override fun showSummary(summary: ChangeTariffSummary) {
        val contract = buildSuccessorContract()
        val intent = Intent(this@ChangeTariffShoppingCartActivity, ChangeTariffOrderConfirmationActivity::class.java)
        // The confirmation activity receives the contract under the key "successor contract".
        intent.putExtra("successor contract", contract)
        startActivity(intent)
    }

    override fun showError(error: MarsChangeTariffError) {
        // Dismissing the previous dialog first keeps at most one error dialog on screen.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }

        val message = error.message
        val dialogBuilder = AppDialogBuilder(getActivity())
        // Not cancelable, so the user must pick one of the buttons.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setMessage(message)
        dialogBuilder.setTitle(getActivity().getString(
                R.string.error_dialog_header))

        // Retryable errors offer two choices: the negative button goes to the data screen and the
        // positive button runs the whole validation and submission again. Other errors only offer
        // a return to the data screen.
        if (error.isRetryable()) {
            dialogBuilder.setNegativeButton(getActivity().getString(R.string.dialog_negative),
                    object : AppDialogBuilder.DialogButtonListener {
                        override fun onClicked(dialogInterface: DialogInterface) {
                            openMyData()
                        }
                    })
            dialogBuilder.setPositiveButton(getActivity().getString(R.string.dialog_retry),
                    object : AppDialogBuilder.DialogButtonListener {
                        override fun onClicked(dialogInterface: DialogInterface) {
                            validateAndSubmit()
                        }
                    })
        } else {
            dialogBuilder.setPositiveButton(getActivity().getString(R.string.dialog_positive),
                    object : AppDialogBuilder.DialogButtonListener {
                        override fun onClicked(dialogInterface: DialogInterface) {
                            openMyData()
                        }
                    })
        }

        dialog = dialogBuilder.create()
        dialog?.show()
    }

    /**
     * Updates the same model object that is bound to the total row in setupProductPrice.
     */
    override fun updatePrice(totalPrice: ChangeTariffData.Price) {
        totalPriceModel?.setPrice(totalPrice)
    }


    override fun showLoading(shouldShow: Boolean) {
        if (shouldShow) {
            // The dialog is built once with a fixed message and can't be cancelled by the user.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(getActivity()).apply {
                    setMessage(getString(R.string.change_tariff_submitting_request))
                    setCancelable(false)
                }
            }

            // The isShowing check keeps repeated show requests from showing it again.
            if (loadingDialog != null && !loadingDialog!!.isShowing) {
                loadingDialog?.show()
            }
        } else {
            // Hiding before the dialog was ever created does nothing.
            loadingDialog?.dismiss()
        }
    }

    /**
     * Hands the view interface this activity as its context.
     */
    override fun getContext(): Context {
        return getActivity()
    }

    fun getActivity(): ChangeTariffShoppingCartActivity {
        return this
    }

    /**
     * Validation runs first; the two tracking events and the presenter call happen only when both
     * switches pass.
     */
    fun validateAndSubmit() {
        validationController.validate()
        // Auto-focus on the first error is turned off in onCreate, so focus goes to the submit
        // button instead.
        validationController.focusOnView(binding.changeTariffShoppingCartSubmit)

        if (!validationController.hasValidationErrors()) {
            // track ordered total price
            trackEventWithParameters(LegacyTrackedEvents.PRODUCT_TOTAL_PRICE_ORDERED, totalPrice().chargedPrice,
                    Collections.emptyMap())

            // track product scenario
            val productChangeScenario = "${contractType?.toShortString()}2${selectedProduct?.type?.toShortString()}"
            trackEventWithParameters(LegacyTrackedEvents.TAP_ORDER_PRODUCT,
                    if (selectedProduct?.isPromotionalOffer == true) "withPromotionalOffer" else "withoutPromotionalOffer",
                    Collections.singletonMap("product_change_scenario", productChangeScenario))


            // The option ids are copied into a HashSet, so duplicate ids collapse into one.
            presenter.submitTariffChange(this, selectedProduct, selectedFlexOptionIds, selectedOptionIds.toHashSet(), contractType, sourceContract?.number)
        }
    }

    /**
     * Setup order matters: the views and models are created before they are styled, and the total
     * price is set last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.change_tariff_shopping_cart)

        // find toggle buttons
        switchTermsAndPrivacy = findViewById(R.id.accept_legal_view_terms_and_privacy_switch)!!
        switchWithdrawalHint = findViewById(R.id.accept_legal_view_withdrawal_hint_switch)!!

        // Without the intent extra, an empty view model is used, and every setup call below reads
        // the selection through it.
        viewModel = intent.getParcelableExtra("selected tariff data")
                ?: ChangeTariffConfiguratorViewModel( )

        initToolbar(binding.changeTariffShoppingCartToolbar)
        // The presenter is attached here and detached in onDestroy.
        presenter.attach(this)

        validationController = ValidationController(this)
        validationController.setAutoFocusOnFirstError(false)

        binding.changeTariffShoppingCartSubmit.setOnClickListener { validateAndSubmit() }

        setProductInfo(selectedProduct?.type, selectedProduct?.isFlex == true, selectedProduct?.name)

        setupLegalUsps()

        setupProductPrice(selectedProduct)

        setupPromotions(selectedProduct)

        setupOptions()

        setupStyles()

        // This must follow setupProductPrice, since totalPriceModel is null before it and the
        // price would be dropped.
        updatePrice(totalPrice())
    }

    private fun setupStyles() {
        //text color
        binding.changeTariffShoppingCartMoreInformation.setTextColor(textColor)

        // product color
        val accentColor = productColor
        val links = findViewById<TextView>(R.id.accept_legal_view_terms_and_privacy)!!
        links?.setLinkTextColor(accentColor)
        val withdrawalHintLinks = findViewById<TextView>(R.id.accept_legal_view_withdrawal_hint)!!
        withdrawalHintLinks?.setLinkTextColor(accentColor)

        // start date hint
        val earliestPossibleChangeDate = selectedProduct?.earliestPossibleChangeDate

        // Prepaid contracts get their own start-date hint text. Either hint is filled with the
        // earliest possible change date.
        val startHint = if (contractType === ContractType.PRE_PAID) R.string.change_tariff_shopping_cart_start_date_hint_prepaid else R.string.change_tariff_shopping_cart_start_date_hint
        val startDateFormattedWithActivationTime = ResourceFormatter.format(this, startHint, earliestPossibleChangeDate)
        binding.changeTariffShoppingCartStartDateHint.text = startDateFormattedWithActivationTime

        // submit button
        DrawableUtils.tintButton(binding.changeTariffShoppingCartSubmit, textColor, buttonColor)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter after the base class has finished its teardown.
        presenter.detach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, not only the toolbar's up button, triggers back navigation before the
        // base handling.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Reads the key that onSaveInstanceState writes, and the !! throws if it is missing. This
        // runs after onCreate, so views built there keep the values taken from the intent's model.
        viewModel = savedInstanceState.getParcelable<ChangeTariffConfiguratorViewModel>("selected tariff")!!
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        // The key differs from the intent extra's key, "selected tariff data", so each path reads
        // its own key.
        savedInstanceState.putParcelable("selected tariff", viewModel)
    }

    companion object
}

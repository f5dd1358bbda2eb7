/*
 * Shows a tariff configurator where the user picks between a regular and a flex variant of a
 * product, switches add-on options on or off, and then moves on to bank-account entry or a
 * shopping cart. onCreate reads the configurator data and partner flag from the intent, picks a
 * default product and calls refreshProductView, which rebuilds the price row, headline, bullets,
 * promotions and option list for whatever selectedProduct currently is. Tab touches swap the
 * product and rebuild those views. Switch changes go through onOptionCheckedChanged, which keeps
 * selectedOptionIds in step with the switches, enforces single-choice groups and recalculates the
 * total. Each option row is tagged with its Option object, so later steps find the row again with
 * findViewWithTag.
 */
package de.talvovio.meincongstar.features.changetariff

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import de.talvovio.meincongstar.databinding.ChangeTariffConfiguratorBinding
import de.talvovio.meincongstar.databinding.ChangeTariffPriceBinding
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.features.changetariff.bankaccount.ChangeTariffBankAccountActivity
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.dialogs.FullscreenDialog
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.ListUtils
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.penny.R
import javax.inject.Inject

class ChangeTariffConfiguratorActivity : ChangeTariffBaseActivity() {

    /**
     * Read from the intent in onCreate. When the extra is absent this stays null, every ?. chain
     * on it yields null, no product is selected and needsBankAccount returns false.
     */
    private var configuratorData: ChangeTariffConfiguratorData? = null
    /**
     * When true, onCreate starts on the flex product even if a regular product exists.
     */
    private var isPartnerProduct: Boolean = false

    /**
     * Replaced by a new instance on every refreshProductView. It must be assigned before
     * onPriceChanged forwards a price to it.
     */
    private lateinit var priceViewmodel: PriceRowModel

    @Inject
    lateinit var externalUrls: ExternalUrls

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Returns early when a group lacks its required selections; validateOptionGroups has already
     * shown the error text in that case. Otherwise it tracks the charged total and opens the next
     * screen.
     */
    private fun proceedToNext() {
        if (!validateOptionGroups()) {
            return
        }

        val totalPriceString = totalPrice().chargedPrice
        val productNameString = productName()
        // The charged total is the event value and the product name goes in as the "label"
        // parameter.
        trackEventWithParameters(
            LegacyTrackedEvents.PRODUCT_TOTAL_PRICE_SELECTED,
            totalPriceString, mapOf("label" to productNameString)
        )
        val intent: Intent
        // The target screen depends only on needsBankAccount, the same test that sets the button
        // label, so the label and the destination always match.
        intent = if (needsBankAccount()) {
            Intent(this, ChangeTariffBankAccountActivity::class.java)
        } else {
            Intent(this, ChangeTariffShoppingCartActivity::class.java)
        }
        // The receiving activity must read the view model back under this exact key.
        intent.putExtra("selected tariff data", viewModel)
        startActivity(intent)
    }

    /**
     * True only for a move from PRE_PAID to POST_PAID while isContractEligible is exactly false.
     * For example, PRE_PAID to POST_PAID with isContractEligible null gives false, because null ==
     * false is false, and the same move with false gives true.
     */
    private fun needsBankAccount(): Boolean {
        val sourceContractType = configuratorData?.contractType
        val targetContractType = selectedProduct?.type
        return sourceContractType == ContractType.PRE_PAID && targetContractType == ContractType.POST_PAID && configuratorData?.isContractEligible == false
    }

    /**
     * Runs at the end of every refreshProductView, so the label follows a tab switch.
     */
    private fun updateNextButtonText() {
        binding.nextButton.setText(if (needsBankAccount()) {
            R.string.change_tariff_product_bank_account_button
        } else {
            R.string.change_tariff_product_next
        })
    }

    /**
     * Set first thing in onCreate; every later view access goes through it.
     */
    lateinit var binding: ChangeTariffConfiguratorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.change_tariff_configurator)

        // Scoped to this activity through ViewModelProvider, so it is also what the data binding
        // and the next screen receive.
        viewModel = ViewModelProvider(this).get(ChangeTariffConfiguratorViewModel::class.java)
        binding.viewModel = viewModel

        configuratorData =
            intent.getParcelableExtra(EXTRA_CHANGE_TARIFF_CONFIGURATOR_DATA)
        isPartnerProduct = intent.getBooleanExtra(EXTRA_IS_PARTNER_PRODUCT, false)

        // Falls back to the flex product when this is a partner product, when there is no regular
        // product, or when the regular product is itself flex; otherwise it uses the regular one.
        // Example: product null and flexProduct X gives X. Both null gives null.
        val selectedByDefault: ChangeTariffData.Product? =
            if (isPartnerProduct || configuratorData?.product == null || configuratorData?.product!!.isFlex) {
                configuratorData?.flexProduct
            } else {
                configuratorData?.product
            }

        // Must come before the colour lookups below, which read selectedProduct.
        setSelectedProduct(selectedByDefault)
        viewModel.productColorResId =
            ChangeTariffStyles.contractColorRes(selectedProduct?.type, selectedProduct?.isHomespot == true)
        viewModel.textColorResId = textColorResId(this, selectedProduct?.type)
        viewModel.sourceContract = configuratorData?.currentContract

        // The tabs are hidden only when there is no flex product and no missing-reason text. If a
        // reason exists, the tabs stay visible so that tapping the unavailable tab can toast that
        // reason.
        if (configuratorData?.flexProduct == null &&
            TextUtils.isEmpty(selectedProduct?.partnerProductIdMissingReason)
        ) {
            binding.changeTariffSelectTargetIsFlex.visibility = View.GONE
        } else {
            setupProductTabs()
        }

        initToolbar(binding.changeTariffConfiguratorToolbar, selectedProduct?.name, R.drawable.ic_close_white)
        refreshProductView()

        // The !! throws if the layout lacks this id.
        findViewById<ImageView>(ViewIds.footnoteButton)!!.setOnClickListener {
            showFootnotes()
        }

        findViewById<Button>(ViewIds.nextButton)!!.setOnClickListener {
            proceedToNext()
        }
    }

    /**
     * Every menu item is treated as back navigation, which also plays the slide-down exit.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Gathers the product's footnotes first, then each option's, in that order, into one dialog;
     * duplicates are kept.
     */
    fun showFootnotes() {
        val footnotes = selectedProduct?.footnotes.orEmpty().toMutableList()
        allOptions().forEach {
            footnotes.addAll(it.footnotes.orEmpty())
        }

        showFootnoteDialog(footnotes, productColor)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_down)
    }

    /**
     * Position 1 stands for the flex product and any other position for the regular one. Only
     * ACTION_UP acts. Because the listener returns true for every event, the tab view never
     * handles the touch itself, so tabs change only through the tab.select() call here.
     */
    fun onTabTouched(position: Int, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val targetProduct = if (position == 1) {
                configuratorData?.flexProduct
            } else {
                configuratorData?.product
            }
            // The product for the tapped tab does not exist. The toast shows the currently
            // selected product's missing reason and the selection stays as it was.
            if (targetProduct == null) {
                talvovioToast.show(
                    this,
                    selectedProduct?.partnerProductIdMissingReason.orEmpty(),
                    Toast.LENGTH_LONG
                )
                if (position == 1) {
                    trackEventWithValue(
                        LegacyTrackedEvents.TAP_SELECT_FLEX,
                        "flexNotPossible"
                    )
                }
            } else {
                // Maps 0 to 1 and 1 to 0.
                val otherPosition = 1 - position
                // The other tab gets the unselectable style when its product is null. Example:
                // tapping flex (1) while the regular product is null styles tab 0 as unselectable.
                val unselectableTab =
                    if ((if (position == 1) configuratorData?.product else configuratorData?.flexProduct) == null) {
                        R.style.Talvovio_ChangeTariff_Tab_Unselectable_Text
                    } else {
                        R.style.Talvovio_ChangeTariff_Tab_Text
                    }
                val targetTab =
                    binding.changeTariffSelectTargetIsFlex.getTabAt(otherPosition)
                if (targetTab != null) {
                    ViewUtils.setTabTextStyle(
                        binding.changeTariffSelectTargetIsFlex,
                        targetTab,
                        unselectableTab
                    )
                }
                val tab =
                    binding.changeTariffSelectTargetIsFlex.getTabAt(position)
                if (tab != null) {
                    tab.select()
                    ViewUtils.setTabTextStyle(
                        binding.changeTariffSelectTargetIsFlex, tab,
                        R.style.Talvovio_ChangeTariff_Tab_Selected_Text
                    )
                }
                // The new product is stored before the containers are cleared and rebuilt, because
                // refreshProductView and its colour lookups read selectedProduct.
                setSelectedProduct(targetProduct)
                // Bullets, options and promotions are cleared so the rebuild starts from empty
                // containers; updateOptionList clears the option list again itself.
                binding.changeTariffConfiguratorProductBullets.removeAllViews()
                binding.changeTariffConfiguratorOptionList.removeAllViews()
                binding.changeTariffConfiguratorProductPromotion.removeAllViews()
                binding.changeTariffConfiguratorToolbar.title = selectedProduct?.name
                refreshProductView()
                totalPrice()
                if (position == 1) {
                    trackEventWithValue(
                        LegacyTrackedEvents.TAP_SELECT_FLEX,
                        "flexPossible"
                    )
                }
            }
        }
        // Return true to indicate that the event has been handled.
        return true
    }

    /**
     * Colours the indicator, selects the tab that matches the current product (1 for flex),
     * replaces tab touch handling with onTabTouched, and greys out the other tab when its product
     * is missing.
     */
    private fun setupProductTabs() {
        val tabLayout = binding.changeTariffSelectTargetIsFlex
        tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                this,
                tabIndicatorColorResId()
            )
        )
        val selectedIndex = if (selectedProduct != null && selectedProduct!!.isFlex) 1 else 0
        val flexTab = tabLayout.getTabAt(selectedIndex)
        if (flexTab != null) {
            flexTab.select()
            ViewUtils.setTabTextStyle(
                tabLayout, flexTab,
                R.style.Talvovio_ChangeTariff_Tab_Selected_Text
            )
        }
        // The TabLayout's first child is the strip that holds one view per tab; touch listeners go
        // on those views.
        val viewGroup = tabLayout.getChildAt(0) as ViewGroup
        val tabCount = viewGroup.childCount
        // onTabTouched assumes exactly two positions, so any other count throws.
        if (tabCount != 2) {
            throw IllegalStateException("Unexpected number of tabs!")
        }
        for (i in 0 until tabCount) {
            val tabView = viewGroup.getChildAt(i)
            tabView.setOnTouchListener { _, event ->
                onTabTouched(i, event)
            }
        }
        // This is the product behind the tab that is not selected. Example: selectedIndex 1 makes
        // 1 - 1 = 0, which is the regular product.
        val changeTariffBundle: ChangeTariffData.Product? =
            if ((1 - selectedIndex) == 0) configuratorData?.product else configuratorData?.flexProduct
        if (changeTariffBundle == null) {
            val tab = tabLayout.getTabAt(1 - selectedIndex)
            if (tab != null) {
                ViewUtils.setTabTextStyle(
                    tabLayout,
                    tab,
                    R.style.Talvovio_ChangeTariff_Tab_Unselectable_Text
                )
            }
        }
    }

    override fun onPriceChanged(result: ChangeTariffData.Price) {
        priceViewmodel.setPrice(result)
    }

    /**
     * Builds one option row in the product colour, appends it to the option list and sets its
     * switch. The row is inflated unattached and added explicitly further down.
     */
    private fun createOptionView(
        color: Int,
        option: ChangeTariffData.Option
    ): View {
        val optionView = layoutInflater.inflate(
            R.layout.change_tariff_configurator_option,
            binding.changeTariffConfiguratorOptionList,
            false
        )
        // findViewWithTag matches tags with equals, so this tag is how the switch and hint of an
        // option are found later.
        optionView.tag = option
        val promotionHint =
            optionView.findViewById<TextView>(R.id.change_tariff_configurator_option_promotion_hint)!!
        promotionHint.visibility = if (option.isPromotionalOffer) View.VISIBLE else View.GONE
        val title =
            optionView.findViewById<TextView>(R.id.change_tariff_configurator_option_title)!!
        title.text = option.name
        val price =
            optionView.findViewById<TextView>(R.id.change_tariff_configurator_option_price)!!
        val originalPriceString = formatOriginalPrice(option.recurringPrice)
        // The charged price comes first, followed by the struck-through original price, or by
        // nothing when the option has none.
        val chargedPriceSpannable = SpannableStringBuilder(
            formatChargedPrice(
                option.recurringPrice
            )
        )
        chargedPriceSpannable.append(originalPriceString)
        price.text = chargedPriceSpannable
        val duration =
            optionView.findViewById<TextView>(R.id.change_tariff_configurator_option_duration)!!
        duration.text = option.recurringPrice.durationLabel
        val switch =
            optionView.findViewById<SwitchCompat>(R.id.change_tariff_configurator_option_switch)!!
        DrawableUtils.tintSwitch(color, switch)
        // The listener is attached before the switch is checked below. A selected or preselected
        // option therefore runs onOptionCheckedChanged during construction, which adds its id,
        // updates the total and may reset siblings.
        switch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            onOptionCheckedChanged(
                option, isChecked
            )
        }
        val footnoteButton =
            optionView.findViewById<ImageView>(R.id.change_tariff_configurator_option_footnote)!!
        if (ListUtils.isNullOrEmpty(option.footnotes)) {
            footnoteButton.visibility = View.GONE
        } else {
            footnoteButton.setImageDrawable(
                DrawableUtils.tint(
                    footnoteButton.drawable!!,
                    color
                )
            )
            footnoteButton.setOnClickListener { showFootnoteDialog(option.footnotes.orEmpty(), color) }
        }
        val details =
            optionView.findViewById<TextView>(R.id.change_tariff_configurator_option_details)!!
        details.setTextColor(color)
        details.setOnClickListener { showOptionDetails(option) }
        // The row is added before the switch is checked, so findViewWithTag inside
        // onOptionCheckedChanged can already find it.
        binding.changeTariffConfiguratorOptionList.addView(optionView)
        // A preselected option is switched on even if its id was not in selectedOptionIds.
        switch.isChecked = isOptionSelected(option.id) || option.isPreselected
        return optionView
    }

    /**
     * A null id counts as selected only if the set contains null.
     */
    fun isOptionSelected(optionId: String?): Boolean {
        return selectedOptionIds.contains(optionId)
    }

    fun setSelectedProduct(product: ChangeTariffData.Product?) {
        viewModel.selectedProduct = product
    }

    /**
     * Builds the header for a group, with the group name and an icon tinted in the product colour.
     * The caller decides where it goes in the list.
     */
    private fun createOptionGroupView(optionGroup: ChangeTariffData.OptionGroup): View {
        val productColor = ContextCompat.getColor(
            this,
            ChangeTariffStyles.contractColorRes(selectedProduct?.type, selectedProduct?.isHomespot == true)
        )
        val optionGroupView = layoutInflater.inflate(
            R.layout.change_tariff_configurator_option_group,
            binding.changeTariffConfiguratorOptionList,
            false
        )
        val icon =
            optionGroupView.findViewById<ImageView>(R.id.change_tariff_configurator_option_group_icon)!!
        val name =
            optionGroupView.findViewById<TextView>(R.id.change_tariff_configurator_option_group_name)!!
        name.text = optionGroup.name
        name.setTextColor(productColor)
        icon.setImageDrawable(
            ChangeTariffStyles.getIconDrawable(
                this,
                optionGroup.type,
                productColor
            )
        )
        return optionGroupView
    }

    /**
     * Unchecks every other option that has the same groupId as the one just chosen and hides its
     * conflict hint.
     */
    private fun resetConflictingOptions(selectedOption: ChangeTariffData.Option) {
        val conflictingOptions =
            allOptions().filter { it.id != selectedOption.id && it.groupId == selectedOption.groupId }
        for (resetOption in conflictingOptions) {
            // A row not built yet keeps its id; built later it is checked from selectedOptionIds.
            val resetOptionView = binding.changeTariffConfiguratorOptionList.findViewWithTag<View>(resetOption) ?: continue
            val resetSwitch =
                resetOptionView.findViewById<SwitchCompat>(R.id.change_tariff_configurator_option_switch)!!
            // The listener is detached while unchecking so onOptionCheckedChanged does not run for
            // the sibling, then it is reattached for later taps.
            resetSwitch.setOnCheckedChangeListener(null)
            resetSwitch.isChecked = false
            // The id is removed explicitly because the detached listener cannot do it.
            selectedOptionIds.remove(resetOption.id)
            resetSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                onOptionCheckedChanged(
                    resetOption, isChecked
                )
            }
            val hint =
                resetOptionView.findViewById<View>(R.id.change_tariff_configurator_option_conflict_hint)!!
            (hint as TextView).visibility = View.GONE
        }
    }

    /**
     * Rebuilds the option list from scratch. For each group it records the child count, adds the
     * rows of all subgroups, then inserts the group header at the recorded index so it sits above
     * them. Groups that add no rows get no header. Example: with 3 children and a group adding 2
     * rows, the count goes to 5 > 3 and the header goes in at index 3.
     */
    private fun updateOptionList() {
        val optionListLayout = binding.changeTariffConfiguratorOptionList
        optionListLayout.removeAllViews()
        val color = productColor
        var prevOption: View? = null
        var dividerView: ImageView? = null
        if (selectedProduct != null) {
            for (group in selectedProduct!!.optionGroups.orEmpty()) {
                val optionCount = optionListLayout.childCount
                for (subGroup in group.subGroups.orEmpty()) {
                    val optionViews =
                        subGroup.options.orEmpty().map { createOptionView(color, it) }
                    if (optionViews.isNotEmpty()) {
                        // The last row of each subgroup gets a full-width divider by zeroing its
                        // side margins.
                        prevOption = optionViews.last()
                        dividerView =
                            prevOption.findViewById(R.id.change_tariff_configurator_option_divider)!!
                        val layoutParams = dividerView.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.leftMargin = 0
                        layoutParams.rightMargin = 0
                    }
                }
                if (optionListLayout.childCount > optionCount) {
                    optionListLayout.addView(createOptionGroupView(group), optionCount)
                }
            }
        }

        // With no rows at all, the section title, subtitle and promotion divider are hidden
        // together with the list.
        if (optionListLayout.childCount == 0) {
            optionListLayout.visibility = View.GONE

            binding.changeTariffOptionConfiguratorTitle.visibility = View.GONE
            binding.changeTariffOptionConfiguratorSubtitle.visibility = View.GONE
            binding.changeTariffConfiguratorProductPromotionDivider.visibility = View.GONE
        } else {
            optionListLayout.visibility = View.VISIBLE

            binding.changeTariffOptionConfiguratorTitle.visibility = View.VISIBLE
            binding.changeTariffOptionConfiguratorSubtitle.visibility = View.VISIBLE
            // dividerView points at the last subgroup's last row, so the final divider in the
            // whole list is hidden.
            dividerView?.visibility = View.GONE
        }
    }

    /**
     * Returns an empty string when there is no original price. Otherwise it returns a leading
     * space plus the formatted text, with strikethrough from the point where the raw price appears
     * in that text through to the end.
     */
    private fun formatOriginalPrice(
        price: ChangeTariffData.Price
    ): CharSequence {
        val originalPriceString = price.originalPriceString
        if (TextUtils.isEmpty(originalPriceString)) {
            return ""
        }
        val originalPriceText = getResources().getString(
            R.string.change_tariff_original_price,
            originalPriceString
        )
        val spannable = SpannableStringBuilder(" ")
        spannable.append(originalPriceText)
        // Shifts indices past the leading space. Example: text of length 12 with the price found
        // at index 6 strikes 7 to 13 in the builder. If the text does not contain the price,
        // indexOf gives -1 and the start becomes 0.
        val accentOffset = 1
        val strikethroughStartPosition =
            originalPriceString?.let { accentOffset + originalPriceText.indexOf(it) } ?: 0
        val strikethroughEndPosition = originalPriceText.length + accentOffset
        spannable.setSpan(
            StrikethroughSpan(), strikethroughStartPosition,
            strikethroughEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * The integer and fraction parts of the charged price go to the resource as two separate
     * format arguments.
     */
    private fun formatChargedPrice(price: ChangeTariffData.Price): String {
        return getString(
            R.string.change_tariff_price_in_euros,
            price.chargedPriceInteger, price.chargedPriceFraction
        )
    }

    /**
     * Looks only in the selected product's groups and throws when none has the id. A null id
     * matches only a group whose id is null.
     */
    private fun findOptionGroupById(
        optionGroupId: String?
    ): ChangeTariffData.OptionGroup {
        val optionGroup =
            selectedProduct?.optionGroups.orEmpty().find { it.id == optionGroupId }

        optionGroup?.let {
            return it
        }

        throw IllegalStateException("Option group with id " + optionGroupId + "not found")
    }

    /**
     * Opens the full-screen dialog with the option's name and details; links in it use the product
     * colour.
     */
    fun showOptionDetails(
        option: ChangeTariffData.Option
    ) {
        val intent = Intent(this, FullscreenDialog::class.java)
        intent.putExtra("fullscreen dialog title", option.name)
        intent.putExtra("fullscreen dialog content", option.details)
        intent.putExtra(
            "fullscreen dialog tracked view",
            LegacyTrackedViews.PRODUCT_CHANGE_MORE_DETAILS_VIEW
        )
        intent.putExtra("fullscreen dialog link color", productColor)
        startActivity(intent)
    }

    /**
     * For each group with a positive minSelectionCount, it counts checked switches, not
     * selectedOptionIds. The first group below its minimum sets the error text to that group's
     * name and stops. Example: minimum 1 with nothing checked fails. Groups whose minimum is null
     * or 0 are skipped.
     */
    private fun validateOptionGroups(): Boolean {
        selectedProduct?.optionGroups.orEmpty().forEach { group ->
            val minSelectionCount = group.minSelectionCount
            if (minSelectionCount != null && minSelectionCount > 0) {
                var selectionCount = 0
                for (option in getOptionsOf(group)) {
                    val switch =
                        binding.changeTariffConfiguratorOptionList.findViewWithTag<View>(option)
                            .findViewById<SwitchCompat>(R.id.change_tariff_configurator_option_switch)!!
                    if (switch.isChecked) {
                        selectionCount++
                    }
                }
                if (selectionCount < minSelectionCount) {
                    val errorView = binding.changeTariffConfiguratorError
                    errorView.setText(
                        getString(
                            R.string.change_tariff_option_configurator_error,
                            group.name
                        )
                    )
                    errorView.visibility = View.VISIBLE
                    return false
                }
            }
        }
        return true
    }

    /**
     * Shows and styles the conflict hint on the row that was just checked: the info text plus a
     * hint naming the group, the text colour, a speech-bubble background in the product colour, an
     * info icon and padding.
     */
    private fun showConflictHint(
        optionGroup: ChangeTariffData.OptionGroup,
        option: ChangeTariffData.Option
    ) {
        val hintView =
            binding.changeTariffConfiguratorOptionList.findViewWithTag<View>(option)!!.findViewById<TextView>(R.id.change_tariff_configurator_option_conflict_hint)!!
        hintView.visibility = View.VISIBLE
        val content = SpannableStringBuilder().also {
            it.append(getText(R.string.change_tariff_option_configurator_conflict_info))
            it.append(" ")
            it.append(getString(R.string.change_tariff_option_configurator_conflict_hint, optionGroup.name))
        }
        hintView.setText(content, TextView.BufferType.SPANNABLE)
        val color = textColor
        hintView.setTextColor(color)
        hintView.setBackground(
            DrawableUtils.tint(
                DrawableUtils.getDrawable(
                    this,
                    R.drawable.bubble_to_bottom_left
                ), productColor
            )
        )
        DrawableUtils.setStartDrawable(
            hintView,
            DrawableUtils.tint(
                DrawableUtils.getDrawable(
                    this,
                    R.drawable.ic_info_white
                ),
                color
            )
        )
        val padding =
            getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin)
        // The bottom padding uses the half vertical margin; the other three sides use the
        // horizontal margin.
        hintView.setPadding(
            padding,
            padding,
            padding,
            getResources().getDimensionPixelOffset(R.dimen.activity_vertical_half_margin)
        )
    }

    /**
     * Any toggle first hides the validation error, then updates the hint, selectedOptionIds and
     * the total.
     */
    fun onOptionCheckedChanged(
        option: ChangeTariffData.Option,
        isChecked: Boolean
    ) {
        binding.changeTariffConfiguratorError.visibility = View.GONE
        if (isChecked) {
            val group = findOptionGroupById(option.groupId)
            val allGroupOptions = getOptionsOf(group)
            if (group.maxSelectionCount != null && group.maxSelectionCount == 1 && allGroupOptions.size > 1) { // if there is only one option to choose, we'll use error message (validateOptionGroups) if the user doesn't select any
                showConflictHint(group, option)
                resetConflictingOptions(option)
            }
            // Added after resetConflictingOptions, which removes only sibling ids. An option with
            // a null id is never recorded.
            option.id?.let { selectedOptionIds.add(it) }
        } else {
            // Unchecking hides this row's conflict hint and drops its id.
            val hint =
                binding.changeTariffConfiguratorOptionList.findViewWithTag<View>(option)!!.findViewById<TextView>(R.id.change_tariff_configurator_option_conflict_hint)!!
            hint.visibility = View.GONE
            selectedOptionIds.remove(option.id)
        }
        // The total is recalculated on every toggle, whether on or off.
        totalPrice()
    }

    /**
     * Rebuilds the product area for selectedProduct in this order: price row and total, headline,
     * bullets, information sheet, promotions, option list, background colours, then the button
     * label.
     */
    private fun refreshProductView() {
        // product total price
        val color = productColor
        val textColor = textColor
        val priceBinding = DataBindingUtil.getBinding<ChangeTariffPriceBinding>(
            findViewById(R.id.change_tariff_product_price)!!
        )
        // A new price model is built each time, so the colours follow the newly selected product.
        priceViewmodel = PriceRowModel(
            ResourceFormatter.getSpannable(
                this,
                R.string.change_tariff_total_price_title
            ),
            textColor,
            textColor,
            color
        )
        // If the price row has no binding, the model is created but nothing shows it.
        if (priceBinding != null) {
            priceBinding.priceRow = priceViewmodel
            priceBinding.lifecycleOwner = this
        }
        totalPrice()

        // product headline
        selectedProduct?.let {
            setSelectedProductHeadline(it.subtitle)

            // product bullets
            addBullets(binding.changeTariffConfiguratorProductBullets, it, color, textColor)

            setProductInfoSheet(it.productInformationSheetUrl)
        }

        // promotions
        val promotions = getPromotions(selectedProduct, sourceContract)
        setupPromotionsView(
            listOf(
                binding.changeTariffConfiguratorProductPromotion,
                binding.changeTariffConfiguratorProductPromotionHint,
                binding.changeTariffConfiguratorProductPromotionDivider
            ),
            binding.changeTariffConfiguratorProductPromotion,
            promotions,
            R.color.change_tariff_configurator_promotions_color,
            R.color.change_tariff_configurator_promotions_color
        )

        // product option list
        updateOptionList()

        // The content turns black only when there are neither promotions nor option rows;
        // otherwise it is white. This relies on updateOptionList having run just above.
        if (ListUtils.isNullOrEmpty(promotions) && binding.changeTariffConfiguratorOptionList.childCount == 0) {
            binding.contentContainer.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black))
        } else {
            binding.contentContainer.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        }

        binding.productBackground.setBackgroundColor(color)

        // Kept last so the label reflects the product that was just set.
        updateNextButtonText()
    }

    fun setSelectedProductHeadline(headline: String?) {
        binding.changeTariffConfiguratorProductHeadline.text = headline
    }

    /**
     * A null or empty URL hides the entry; otherwise a tap opens the URL.
     */
    fun setProductInfoSheet(url: String?) {
        val productInfoSheetView = binding.changeTariffConfiguratorProductPib
        if (url.isNullOrEmpty()) {
            productInfoSheetView.visibility = View.GONE
        } else {
            productInfoSheetView.visibility = View.VISIBLE
            productInfoSheetView.setOnClickListener {
                externalUrls.openUrl(this, url)
            }
        }
    }

    /**
     * Intent extra keys; callers that start this activity must use the same strings.
     */
    companion object {
        private const val EXTRA_CHANGE_TARIFF_CONFIGURATOR_DATA =
            "change tariff configurator data"
        private const val EXTRA_IS_PARTNER_PRODUCT = "is partner product"
    }
}

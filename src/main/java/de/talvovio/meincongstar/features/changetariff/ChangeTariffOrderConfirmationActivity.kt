package de.talvovio.meincongstar.features.changetariff

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.widget.Button
import android.widget.LinearLayout

import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.FeedbackTextBuilder
import de.talvovio.penny.R

/**
 * The order status screen shown once a tariff change has been ordered. It builds the same
 * three-bullet structure as the in-progress screen, but the first bullet has its own untinted icon
 * and a confirmation description, and the screen reports status code 0 with its own headline.
 * After the base setup it appends a done button styled from the successor contract. Both that
 * button and the back key lead to onDoneClicked, so the user leaves through the same path either
 * way.
 */
class ChangeTariffOrderConfirmationActivity() : ChangeTariffOrderStatusActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // binding and successorContract are used right after this call, so they must be ready once
        // super.onCreate returns.
        super.onCreate(savedInstanceState)
        addDoneButton()
    }

    private fun addDoneButton() {
        // The layout is inflated against the status container for its layout params but not
        // attached (false). It is attached explicitly at the end.
        binding.changeTariffOrderStatus.apply {
            // Create done button
            val doneButtonView = layoutInflater.inflate(
                R.layout.change_tariff_order_status_done_button, this, false
            ) as LinearLayout

            // Style done button view
            doneButtonView.findViewById<Button>(R.id.change_tariff_order_status_done)!!.apply {
                // The background color depends on the successor contract's type and homespot flag.
                // The text color depends on the type alone.
                DrawableUtils.styleDoneButton(
                    this,
                    ChangeTariffStyles.doneButtonColor(
                        successorContract!!.type,
                        successorContract!!.isHomespot
                    ),
                    ChangeTariffStyles.doneButtonTextColor(this@ChangeTariffOrderConfirmationActivity, successorContract!!.type)
                )
                setOnClickListener {
                    onDoneClicked()
                }
            }

            // Added as the last child, so the button follows everything the base activity put in
            // the container.
            addView(doneButtonView)
        }
    }

    /**
     * Needs a non-null msisdn and a successorContract with a startDateService, or the assertions
     * throw.
     */
    override fun createBullets(msisdn: String?): List<Bullet?> {
        return listOf(
            Bullet(
                titleRes = R.string.change_tariff_order_status_bullets_confirmation_title,
                icon = DrawableUtils.getDrawable(
                    this,
                    R.drawable.ic_change_tariff_order_status_order_confirmation_bullets_step1
                ),
                description = createDescription(
                    descriptionRes = R.string.change_tariff_order_status_bullets_order_confirmation_description,
                    msisdn!!
                )
            ),
            Bullet(
                titleRes = R.string.change_tariff_order_status_bullets_date_title,
                icon = DrawableUtils.getDrawable(
                    this,
                    R.drawable.ic_change_tariff_order_status_bullets_step2
                ),
                description = createDescription(
                    descriptionRes = R.string.change_tariff_order_status_bullets_date_description,
                    parameter = successorContract!!.startDateService!!
                )
            ),
            Bullet(
                titleRes = R.string.change_tariff_order_status_bullets_termination_title,
                icon = DrawableUtils.getDrawable(
                    this,
                    R.drawable.ic_change_tariff_order_status_bullets_step3
                ),
                description = SpannableStringBuilder().append(
                    FeedbackTextBuilder.build(
                        getString(R.string.change_tariff_order_status_bullets_termination_description),
                        this
                    )
                )
            )
        )
    }

    override val statusCode: Int = 0

    override val headlineRes: Int = R.string.change_tariff_order_confirmation_headline

    /**
     * super is not called, so the default back navigation does not run and back behaves exactly
     * like the done button.
     */
    override fun onBackPressed() {
        onDoneClicked()
    }

}

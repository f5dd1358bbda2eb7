package de.talvovio.meincongstar.features.changetariff

import android.text.SpannableStringBuilder

import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.FeedbackTextBuilder
import de.talvovio.penny.R

/**
 * The order status screen for a tariff change that is still being processed. It gives the base
 * activity status code 1, the shared headline and three bullets. The first bullet describes the
 * order in progress for the given msisdn. Its icon is tinted from the successor contract's type
 * and homespot flag. The second bullet shows the service start date, and the third shows
 * termination text built by FeedbackTextBuilder.
 */
class ChangeTariffInProgressActivity() : ChangeTariffOrderStatusActivity() {

    /**
     * Requires a non-null msisdn and a successorContract with a startDateService. If either is
     * missing, the non-null assertions throw a NullPointerException.
     */
    override fun createBullets(msisdn: String?): List<Bullet?> {
        return listOf(
            Bullet(
                titleRes = R.string.change_tariff_order_status_bullets_confirmation_title,
                icon = DrawableUtils.getDrawable(
                    this,
                    R.drawable.ic_change_tariff_order_status_in_progress_bullets_step1
                ).let {
                    // Only the first icon is tinted. The other two icons are used as loaded.
                    DrawableUtils.tint(
                        it, ChangeTariffStyles.bulletTint(
                            successorContract!!.type,
                            successorContract!!.isHomespot
                        )
                    )
                },
                description = createDescription(
                    descriptionRes = R.string.change_tariff_order_status_bullets_in_progress_description,
                    msisdn!!
                )
            ), Bullet(
                titleRes = R.string.change_tariff_order_status_bullets_date_title,
                icon = DrawableUtils.getDrawable(
                    this,
                    R.drawable.ic_change_tariff_order_status_bullets_step2
                ),
                description = createDescription(
                    descriptionRes = R.string.change_tariff_order_status_bullets_date_description,
                    parameter = successorContract!!.startDateService!!
                )
            ), Bullet(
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

    /**
     * 1 marks the in-progress state, while the confirmation screen uses 0.
     */
    override val statusCode: Int = 1
    override val headlineRes: Int = R.string.change_tariff_order_status_headline

}

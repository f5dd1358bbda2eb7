package de.talvovio.meincongstar.features.changetariff

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.ChangeTariffOrderStatusBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * The state of an ordered tariff change (change_tariff_order_status): the successor contract and
 * the steps of the change as bullet points. The subclasses decide the headline and the steps.
 */
abstract class ChangeTariffOrderStatusActivity : BaseActivity() {

    @Inject
    lateinit var customerModel: CustomerModel

    lateinit var binding: ChangeTariffOrderStatusBinding

    /** The contract the change leads to, as the starting screen hands it over. */
    val successorContract: ChangeTariffData.SuccessorContract?
        get() = intent.getParcelableExtra("successor contract")

    /** 0: just ordered, 1: in progress. */
    abstract val statusCode: Int

    @get:StringRes
    abstract val headlineRes: Int

    /** The steps of the change for the contract with the number [msisdn]. */
    abstract fun createBullets(msisdn: String?): List<Bullet?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.change_tariff_order_status)
        initToolbarWithIcon(binding.changeTariffOrderStatusToolbar, R.drawable.ic_close_white)
        binding.changeTariffOrderStatusHeadline.setText(headlineRes)
        binding.changeTariffOrderStatusProduct.text = successorContract?.name
        createBullets(customerModel.getContract()?.phoneNumber).filterNotNull().forEach { bullet ->
            val row = layoutInflater.inflate(R.layout.change_tariff_order_status_bullet, binding.changeTariffOrderStatusBullets, false)
            row.findViewById<ImageView>(R.id.change_tariff_order_status_bullet_icon)!!.setImageDrawable(bullet.icon)
            row.findViewById<TextView>(R.id.change_tariff_order_status_bullet_title)!!.setText(bullet.titleRes)
            row.findViewById<TextView>(R.id.change_tariff_order_status_bullet_description)!!.text = bullet.description
            binding.changeTariffOrderStatusBullets.addView(row)
        }
    }

    /** The text of [descriptionRes] with [parameter] in bold. */
    fun createDescription(@StringRes descriptionRes: Int, parameter: String): Spannable {
        val text = getString(descriptionRes, parameter)
        return SpannableStringBuilder(text).apply {
            val start = text.indexOf(parameter)
            if (start >= 0) {
                setSpan(StyleSpan(Typeface.BOLD), start, start + parameter.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /** Leaves the change for the overview; the screens of the change are closed. */
    fun onDoneClicked() {
        launchActivity(DashboardActivity::class.java)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onDoneClicked()
        return true
    }

    /** One step of the change: its title, icon and description. */
    class Bullet(@StringRes val titleRes: Int, val icon: Drawable?, val description: CharSequence)
}

package de.talvovio.meincongstar.features.bills.legacy

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.features.bills.mars.Bill
import de.talvovio.meincongstar.features.bills.mars.BillType
import de.talvovio.meincongstar.shared.util.DateFormatter
import de.talvovio.penny.R
import java.text.NumberFormat
import java.util.Locale

/**
 * The rows of the older bills screen: one per billing period, with the period and the amount of
 * its bill. A tap hands the period's documents to [onClick].
 */
class BillGroupAdapter(private val onClick: (List<Bill>) -> Unit) : RecyclerView.Adapter<BillGroupAdapter.BillGroupViewHolder>() {

    var items: List<List<Bill>> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillGroupViewHolder =
        BillGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bills_item, parent, false))

    override fun onBindViewHolder(holder: BillGroupViewHolder, position: Int) {
        val bills = items[position]
        val first = bills.first()
        holder.period.text = DateFormatter.formatPeriod(first.period)
        holder.amount.text = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(invoiceOf(bills).amount)
        holder.itemView.setOnClickListener { onClick(bills) }
    }

    /** The period's bill (invoice); the first document when there is none. */
    private fun invoiceOf(bills: List<Bill>): Bill =
        bills.firstOrNull { it.type == BillType.BILL || it.type == BillType.MONTHLY_INVOICE } ?: bills.first()

    class BillGroupViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        val period: TextView = view.findViewById<TextView>(R.id.bills_item_period)!!
        val amount: TextView = view.findViewById<TextView>(R.id.bills_item_amount)!!
    }
}

package obfuscated

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.features.helpandservice.UrlAdapter

/**
 * The click on a row of a [UrlAdapter]: hands the row's item to the adapter's listener. A row that
 * is no longer in the list (its position unknown) does nothing.
 */
class UrlItemClickListener(
    private val adapter: UrlAdapter,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            adapter.urlClickListener.onUrlClick(adapter.items[position])
        }
    }
}

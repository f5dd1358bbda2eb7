/*
 * A vertical list that shows the booked and available options of one option group and turns the
 * adapter's click and footnote callbacks into actions. When inflation finishes, it injects its
 * dependencies, takes the option view model scoped to the hosting activity and attaches an adapter
 * to the inner RecyclerView. observeOptions then filters both option streams by group type and
 * hands each list to the adapter. A click on an available option starts booking through the view
 * model, and a click on a booked option opens its detail screen. observeOptions needs activity and
 * viewModel, so it works only after onFinishInflate.
 */
package de.talvovio.meincongstar.features.options.classic

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.options.mars.OptionHolder
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.dialogs.FullscreenDialog
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.meincongstar.shared.util.ViewInjector
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * Shows booked and available options of a category.
 *
 * @see [AvailableOption]
 * @see [BookedOption]
 * @see [FullscreenDialog]
 */
class OptionCategoriesView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
		OptionsListAdapter.OptionClickListener,
		OptionsListAdapter.FootnotesListener {

	@Inject lateinit var activity: BaseActivity

	lateinit var optionsListView: RecyclerView

	lateinit var viewModel: OptionCategoriesViewModel

	/**
	 * Built at construction with this view as both listeners; the cast throws unless the view is
	 * inflated with a FragmentActivity context.
	 */
	private val adapter = OptionsListAdapter(this, this, context as FragmentActivity)

	override fun onOptionClick(optionHolder: OptionHolder) {
		if (optionHolder is AvailableOption) {
			viewModel.bookOption(optionHolder)
		} else if (optionHolder is BookedOption) {
			val intent = Intent(context, BookedOptionDetailActivity::class.java).apply {
				putExtra("optionId", optionHolder.option?.id?.toInt())
				// The cast makes putExtra pick the Parcelable overload; a null option or group
				// type is passed on as null.
				putExtra("optionGroupType", optionHolder.option?.groupType as Parcelable?)
			}
			context.startActivity(intent)
		}
	}

	override fun onFootnotesChanged(footnotes: List<Footnote>) {
		val contentBuilder = StringBuilder()
		footnotes.forEach {
			// Only the second and third components (title and content) are used.
			val (_, title, content) = it
			// Two footnotes ("A", "x") and ("B", "y") give "<h3>A</h3>x<h3>B</h3>y"; an empty list
			// still opens the dialog with empty content.
			contentBuilder.append("<h3>").append(title).append("</h3>").append(content)
		}
		val intent = Intent(context, FullscreenDialog::class.java).apply {
			putExtra("fullscreen dialog title", context.getString(R.string.footnotes_title))
			putExtra("fullscreen dialog content", contentBuilder.toString())
			putExtra("fullscreen dialog tracked view", LegacyTrackedViews.PRODUCT_CHANGE_FOOTNOTE_VIEW)
		}
		context.startActivity(intent)
	}

	/**
	 * Observers live as long as the activity's lifecycle; each call adds another pair, so repeated
	 * calls deliver every update more than once.
	 */
	fun observeOptions(groupType: OptionGroupType) {
		// Booked options
		viewModel.bookedOptions.observe(activity) { options ->
			val filteredBookedOptions: List<BookedOption> = options.filter {
				// Entries whose option is null never match, because groupType is non-null.
				it.option?.groupType == groupType
			}
			showBookedOptions(filteredBookedOptions)
		}
		// Available options
		viewModel.availableOptions.observe(activity) { options ->
			val filteredAvailableOptions: List<AvailableOption> = options.filter {
				it.option?.groupType == groupType
			}
			showAvailableOptions(filteredAvailableOptions)
		}
	}

	fun showAvailableOptions(options: List<AvailableOption>) {
		adapter.apply {
			setAvailableOptions(options)
		}
	}

	fun showBookedOptions(options: List<BookedOption>) {
		adapter.apply {
			setBookedOptions(options)
		}
	}

	override fun onFinishInflate() {
		ViewInjector.inject(this)
		// The view model is scoped to the activity, so views in the same activity share one
		// instance and its streams.
		viewModel = activity.viewModels<OptionCategoriesViewModel>().value
		optionsListView = findViewById(R.id.options_category_list_view)!!
        val layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
		optionsListView.layoutManager = layoutManager
		optionsListView.adapter = adapter
		// The parent's onFinishInflate runs only after the list is wired up.
		super.onFinishInflate()
	}
}

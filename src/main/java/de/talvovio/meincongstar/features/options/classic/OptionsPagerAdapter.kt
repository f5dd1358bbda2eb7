package de.talvovio.meincongstar.features.options.classic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import de.talvovio.meincongstar.shared.database.OptionGroupContent
import de.talvovio.penny.R

/**
 * One page per option group: the booked and the available options of the group
 * ([OptionCategoriesView]). The pages follow the order of the groups, as the tabs do.
 */
class OptionsPagerAdapter(private val activity: FragmentActivity) : PagerAdapter() {

    private var groups: List<OptionGroupContent> = emptyList()

    fun updateGroups(groups: List<OptionGroupContent>) {
        this.groups = groups
        notifyDataSetChanged()
    }

    override fun getCount(): Int = groups.size

    override fun getPageTitle(position: Int): CharSequence? = groups[position].name

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(activity)
            .inflate(R.layout.options_category, container, false) as OptionCategoriesView
        // A group without a type has no options of its own, so its page stays empty.
        groups[position].groupType?.let { page.observeOptions(it) }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }

    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    /** The pages are built anew whenever the groups change. */
    override fun getItemPosition(page: Any): Int = POSITION_NONE
}

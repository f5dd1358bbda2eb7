package de.talvovio.meincongstar.shared.ui.tabs

import com.google.android.material.tabs.TabLayout
import rx.functions.Action1

/**
 * Hands each tab the user selects to [onSelected]; selecting the selected tab again or leaving a
 * tab does nothing.
 */
class CallbackTabSelectedListener(private val onSelected: Action1<TabLayout.Tab>) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) = onSelected.call(tab)

    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

    override fun onTabReselected(tab: TabLayout.Tab) = Unit
}

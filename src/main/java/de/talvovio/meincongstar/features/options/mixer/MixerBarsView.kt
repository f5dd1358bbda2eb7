package de.talvovio.meincongstar.features.options.mixer

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import de.talvovio.penny.R

/**
 * Shows the bars of the mixer in [container]: per option group its title and one choice per
 * marker (the group header means no option), each with its amount and price or booking state. A
 * choice sets the bar's selection; the info bubble of the selected marker shows below. A bar whose
 * selection can't be changed is disabled.
 */
class MixerBarsView(private val container: LinearLayout) {

    private var lifecycleOwner: LifecycleOwner? = null
    private var shown: BarsState? = null

    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
        shown?.let { state -> shown = null; show(state) }
    }

    fun show(state: BarsState?) {
        if (state === shown) return
        shown = state
        container.removeAllViews()
        val owner = lifecycleOwner ?: return
        state?.bars?.values?.forEach { bar -> container.addView(createBarView(bar, owner)) }
    }

    private fun createBarView(bar: BarsState.Bar, owner: LifecycleOwner): View {
        val view = LayoutInflater.from(container.context).inflate(R.layout.mixer_bar, container, false)
        view.findViewById<TextView>(R.id.mixer_bar_title)!!.apply {
            text = bar.title
            setTextColor(bar.colorRes)
            setCompoundDrawablesRelativeWithIntrinsicBounds(bar.iconRes, 0, 0, 0)
        }
        val bubble = view.findViewById<TextView>(R.id.mixer_bar_bubble)!!
        val choices = view.findViewById<RadioGroup>(R.id.mixer_bar_markers)!!
        bar.markers.forEachIndexed { index, marker ->
            choices.addView(RadioButton(container.context).apply {
                id = View.generateViewId()
                tag = index
                text = if (marker.showStatus && !marker.statusText.isNullOrEmpty()) {
                    "${marker.label}\n${marker.statusText}"
                } else {
                    marker.label
                }
                isEnabled = bar.valid
            })
        }
        val selectionObserver = Observer<Int?> { index ->
            val button = choices.findViewWithTag<RadioButton>(index ?: 0)
            if (button != null && !button.isChecked) button.isChecked = true
            val text = bar.markers.getOrNull(index ?: 0)?.bubble?.text
            bubble.text = text
            bubble.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        bar.selection.observe(owner, selectionObserver)
        choices.setOnCheckedChangeListener { group, checkedId ->
            val index = group.findViewById<View>(checkedId)?.tag as? Int ?: return@setOnCheckedChangeListener
            if (bar.selection.value != index) bar.selection.value = index
        }
        return view
    }
}

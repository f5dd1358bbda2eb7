package de.talvovio.meincongstar.features.options.mixer

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import de.talvovio.penny.R

/**
 * Shows the bars of the mixer in [container]: per option group its title and a [SnapSeekBar] with
 * one marker per amount (the group header means no option). Moving the bar sets the bar's
 * selection; the price or booking state and the info bubble of the selected marker show below. A
 * bar whose selection can't be changed is disabled.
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
        val status = view.findViewById<TextView>(R.id.mixer_bar_status)!!
        val bubble = view.findViewById<TextView>(R.id.mixer_bar_bubble)!!
        val seekBar = view.findViewById<SnapSeekBar>(R.id.mixer_bar_seek_bar)!!
        seekBar.setMarkers(bar.markers)
        seekBar.setProgressBackground(bar.background)
        seekBar.setThumb(R.drawable.mixer_seek_bar_thumb)
        seekBar.setMainColor(bar.colorRes)
        seekBar.isEnabled = bar.valid
        bar.selection.observe(owner) { index ->
            seekBar.setSelectedIndex(index ?: 0)
            val marker = bar.markers.getOrNull(index ?: 0)
            status.text = if (marker?.showStatus == true) marker.statusText else null
            val text = marker?.bubble?.text
            bubble.text = text
            bubble.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        seekBar.setChangeListener { _, index ->
            if (bar.selection.value != index) bar.selection.value = index
        }
        return view
    }
}

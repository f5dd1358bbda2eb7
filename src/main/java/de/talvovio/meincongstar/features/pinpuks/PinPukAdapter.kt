/*
 * Lists PinPuk entries in a RecyclerView. Assigning pinPuks replaces the data and redraws the
 * list. Each row inflates list_item_pin_puk, and its holder keeps the four code fields, which
 * onBindViewHolder fills from the entry at the row's position.
 */
package de.talvovio.meincongstar.features.pinpuks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.features.pinpuks.mars.PinPuk
import de.talvovio.penny.R

/**
 * The PINs and PUKs of the SIM cards of a contract, one row per card.
 */
class PinPukAdapter : RecyclerView.Adapter<PinPukAdapter.ViewHolder>() {

    /**
     * Each assignment rebinds every row through notifyDataSetChanged, with no comparison of old
     * and new entries.
     */
    var pinPuks: List<PinPuk> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation fail at once if the layout lacks one of the four ids.
         */
        val pin1: TextView = view.findViewById<TextView>(R.id.pin_puk_pin1)!!
        val puk1: TextView = view.findViewById<TextView>(R.id.pin_puk_puk1)!!
        val pin2: TextView = view.findViewById<TextView>(R.id.pin_puk_pin2)!!
        val puk2: TextView = view.findViewById<TextView>(R.id.pin_puk_puk2)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_pin_puk, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pinPuk = pinPuks[position]
        holder.pin1.text = pinPuk.pin1
        holder.puk1.text = pinPuk.puk1
        holder.pin2.text = pinPuk.pin2
        holder.puk2.text = pinPuk.puk2
    }

    override fun getItemCount() = pinPuks.size
}

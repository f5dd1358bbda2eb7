package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * The thin line the older screens' lists draw between their rows.
 */
class ActivityViewListener(context: Context) : DividerItemDecoration(context, VERTICAL)

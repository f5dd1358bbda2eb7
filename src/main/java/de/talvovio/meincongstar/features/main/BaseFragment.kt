package de.talvovio.meincongstar.features.main

import androidx.fragment.app.Fragment

/**
 * The base of the older app's fragments, shown inside a [BaseActivity].
 */
abstract class BaseFragment : Fragment()

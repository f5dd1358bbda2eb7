package de.talvovio.meincongstar.features.main

import android.content.Intent

/**
 * The result an activity started for a result delivered to [BaseActivity.onActivityResult].
 */
data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

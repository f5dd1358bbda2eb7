package de.talvovio.meincongstar.features.feedback

import androidx.annotation.StringRes
import de.talvovio.penny.R

/**
 * What the user wants to give from the help and service screens: rate the app, suggest an idea,
 * report a problem (the older screen's feedback_list_items, in this order), or rate it in the
 * store. The feedback screen receives the ordinal; [label] is the entry of the choice, [titleRes]
 * the feedback screen's title.
 */
enum class FeedbackType(@StringRes val label: Int, @StringRes val titleRes: Int) {
    RATING(R.string.feedback_type_rating, R.string.feedback_title),
    IDEA(R.string.feedback_type_idea, R.string.feedback_type_idea),
    PROBLEM(R.string.feedback_type_problem, R.string.feedback_type_problem),
    PLAYSTORE(R.string.feedback_type_playstore, R.string.feedback_title)
}

package de.talvovio.meincongstar.features.recommend.detail

import android.content.Context

/**
 * Sealed, so a `when` over these actions must cover every case. Objects carry no data and compare
 * equal to themselves.
 */
sealed class RecommendationDetailAction(
) {
    data object RetryLoadingData : RecommendationDetailAction()

    data object CancelLoadingData : RecommendationDetailAction()

    /**
     * Call to show FAQs
     * @param context Context
     */
    data class ShowFAQs(val context: Context) : RecommendationDetailAction()

    data object ShowFriendZoneExplanation : RecommendationDetailAction()

    /** Call to show the current discount explanation */
    data object ShowCurrentDiscountExplanation : RecommendationDetailAction()

    data object ShowLegalText : RecommendationDetailAction()

    /** Call to start the process of creating a recommendation code */
    data object CreateRecommendationCode : RecommendationDetailAction()

    /** Call to cancel the current retrieval of a recommendation code */
    data object CancelFetchingCode : RecommendationDetailAction()

    /**
     * Call if the Friendzone card width has been measured.
     *
     * @param measuredWidth Measured width
     */
    data class OnFriendZoneCardWidthMeasured(val measuredWidth: Float) : RecommendationDetailAction()

    data object CopyCodeToClipboard : RecommendationDetailAction()

    data object ShareRecommendationCode : RecommendationDetailAction()
}

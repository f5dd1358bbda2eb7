package de.talvovio.meincongstar.features.productchange.bankaccount

import android.content.Context
import obfuscated.Link

/**
 * Opens the link in a custom tab. The context may be null and is passed on as is.
 */
internal suspend fun ProductChangeBankAccountViewModel.clickedOnForeignIbanLink(
    link: Link,
    context: Context?
) {
    linkHelper.launchLinkInCustomTab(link, context, null)
}

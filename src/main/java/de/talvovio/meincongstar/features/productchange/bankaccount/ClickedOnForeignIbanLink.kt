package de.talvovio.meincongstar.features.productchange.bankaccount

import android.content.Context
import obfuscated.Link

/**
 * Opens the link in a custom tab.
 */
internal suspend fun ProductChangeBankAccountViewModel.clickedOnForeignIbanLink(
    link: Link,
    context: Context
) {
    linkHelper.launchLinkInCustomTab(link, context, null)
}

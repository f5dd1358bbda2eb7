/*
 * Loads the privacy policy body from protected services as raw bytes and decodes it into a string.
 */
package de.talvovio.meincongstar.features.helpandservice.privacy

import kotlinx.coroutines.coroutineScope
import obfuscated.PrivacyPolicyModel

suspend fun PrivacyPolicyModel.getPrivacyPolicy(): String = coroutineScope {
    servicesHolder.protectedServices.getPrivacyPolicy()
        .source().inputStream()
        .readBytes()
        .decodeToString()
        .replace("({{external-link}})", "<a href=\"onlyShowLinkIcon\"></>")
        .replace("{{external-link}}", "")
}

// Stand-in for the Airship SDK's take-off options (com.urbanairship.android), which no registry
// serves. Without an Airship server only the enabled features matter to the stand-in.
package com.urbanairship

/**
 * Only the enabled features and notification icon reach these options; the app key, secret, site
 * and other builder values are dropped, unlike Airship's options, which expose them.
 */
class AirshipConfigOptions private constructor(builder: Builder) {
    val enabledFeatures: Set<PrivacyManager.Feature> = builder.enabledFeatures
    val notificationIcon: Int = builder.notificationIcon

    class Builder {
        internal var appKey: String? = null
        internal var appSecret: String? = null
        internal var site = "US"
        internal var inProduction = false
        internal var notificationIcon = 0
        internal var urlAllowList: List<String> = emptyList()
        internal var analyticsEnabled = true
        internal var enabledFeatures: Set<PrivacyManager.Feature> = PrivacyManager.Feature.entries.toSet()

        fun setAppKey(appKey: String?) = apply { this.appKey = appKey }
        fun setAppSecret(appSecret: String?) = apply { this.appSecret = appSecret }
        fun setSite(site: String) = apply { this.site = site }
        fun setInProduction(inProduction: Boolean) = apply { this.inProduction = inProduction }
        fun setNotificationIcon(icon: Int) = apply { this.notificationIcon = icon }
        fun setUrlAllowList(urls: Array<String>) = apply { this.urlAllowList = urls.toList() }
        fun setAnalyticsEnabled(enabled: Boolean) = apply { this.analyticsEnabled = enabled }
        fun setEnabledFeatures(vararg features: PrivacyManager.Feature) = apply { this.enabledFeatures = features.toSet() }
        fun build() = AirshipConfigOptions(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

package obfuscated

import javax.inject.Inject

/** Where the privacy policy comes from: the backend's privacy-policy text (see getPrivacyPolicy). */
class PrivacyPolicyModel @Inject constructor(
    val servicesHolder: ProtectedServicesHolder,
)

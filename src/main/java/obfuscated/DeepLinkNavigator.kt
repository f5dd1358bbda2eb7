package obfuscated

import javax.inject.Inject

/** Maps universal links onto the app's screens; the deep-link view model holds one. */
class DeepLinkNavigator @Inject constructor()

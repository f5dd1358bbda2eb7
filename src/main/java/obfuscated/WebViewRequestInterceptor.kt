package obfuscated

import javax.inject.Inject

/**
 * The hook through which the app's web view client could answer a page's requests itself; the web
 * pages load everything from the network.
 */
class WebViewRequestInterceptor @Inject constructor()

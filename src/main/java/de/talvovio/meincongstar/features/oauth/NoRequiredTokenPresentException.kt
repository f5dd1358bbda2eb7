package de.talvovio.meincongstar.features.oauth

import java.io.IOException

/**
 * A call that needs the user's access token was about to go out while no one is logged in.
 */
class NoRequiredTokenPresentException(url: String) : IOException("No access token for $url")

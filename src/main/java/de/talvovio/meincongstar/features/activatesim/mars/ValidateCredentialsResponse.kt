package de.talvovio.meincongstar.features.activatesim.mars

/**
 * Answer of POST v12/credentials/validate. A successful status means the chosen login data are
 * free to use; the older app reads nothing from the body.
 */
class ValidateCredentialsResponse

package de.talvovio.meincongstar.databinding

/** The re-authentication layout's binding, as the older screen imports it. */
typealias ReauthenticateBinding = obfuscated.ReauthenticateBinding

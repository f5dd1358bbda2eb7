/*
 * Holds the process-wide PermissionConfiguration. Reading configuration before applyConfiguration
 * has run throws IllegalStateException from Delegates.notNull.
 */
package obfuscated

import kotlin.properties.Delegates

object ConfigurationHolder {

    internal var configuration: PermissionConfiguration by Delegates.notNull()

    fun applyConfiguration(configuration: PermissionConfiguration): com.qifan.powerpermission.core.a {
        this.configuration = configuration
        return com.qifan.powerpermission.core.a()
    }
}

/*
 * Singleton repository that only holds the injected RootBeerHandler for other components to use.
 */
package obfuscated

@Repository
@Singleton
class RootBeerModule @Inject constructor(val rootBeerHandler: RootBeerHandler) {
}

/*
 * Singleton holder of the screen's load state that also acts as a completion callback.
 */
package obfuscated

@Repository
@Singleton
class ScreenViewModel @Inject constructor() : StateHolder<LoadState<ScreenData>>(), CompletionCallback

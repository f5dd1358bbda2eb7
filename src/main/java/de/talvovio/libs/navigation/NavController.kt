package de.talvovio.libs.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.savedstate.SavedStateRegistry
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import obfuscated.BackStackChangedListener
import obfuscated.BaseViewModel
import obfuscated.DestinationChangedListener
import obfuscated.NavOptions
import obfuscated.NavigateToPath
import obfuscated.NavigationEntry
import obfuscated.NavigationFallback
import obfuscated.NavigationGraphNode
import obfuscated.NavigationRegistry
import obfuscated.NavigatorSavedState
import obfuscated.ParcelableBackStackEntry
import obfuscated.ParcelableSharedViewModelStore
import obfuscated.ResultTarget
import obfuscated.SavedStateOwner
import obfuscated.Screen
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.SharedViewModelStore
import obfuscated.SharedViewModelStores
import de.talvovio.injection.InjectedViewModelFactory
import obfuscated.bindActivity

/**
 * The central orchestrator for navigation.
 *
 * `NavController` is responsible for executing navigation commands, managing multiple back stacks,
 * handling lifecycle interaction, state persistence, and rendering the current screen.
 *
 * ## Responsibilities
 * - Execute [NavigationGraphNode] stack operations.
 * - Maintain multiple independent back stacks mapped by keys.
 * - Apply the transition of [NavOptions] when the top screen changes.
 * - Manage the currently active screen and shared view-model stores.
 * - Persist and restore back stack states through the activity's [SavedStateRegistry].
 * - Render overlay entries above the topmost regular screen.
 */
class NavController(val navigationRegistry: NavigationRegistry) {

    var activity: ComponentActivity? = null

    /**
     * Observes activity lifecycle events to synchronize back stack entry lifecycles
     * and provides the saved controller state.
     */
    var lifecycleObserver: LifecycleStateObserver? = null

    /**
     * Set while handleViewsAndAnimation runs, and used to queue nested calls in pendingActions.
     */
    var isNavigating = false

    /** Key used to persist the controller state inside a [SavedStateRegistry]. */
    val savedStateKey = "default"

    /**
     * currentStackKey selects which entry of backStacks the stack accessors read and write.
     */
    var currentStackKey = "default_stack"
    var stackKeys = arrayListOf("default_stack")
    var backStacks: MutableMap<String, List<ScreenState>> = mutableMapOf()

    val currentTop = MutableStateFlow<ScreenState?>(null)
    val previousTop: MutableState<ScreenState?> = mutableStateOf(null)

    val enterTransition = fadeIn(tween())
    val exitTransition = fadeOut(tween())

    /**
     * Transitions used when a navigation action passes no transition of its own.
     */
    var defaultEnterTransition: AnimatedContentTransitionScope<ScreenState?>.() -> ContentTransform =
        { enterTransition togetherWith exitTransition }
    var defaultPopTransition: AnimatedContentTransitionScope<ScreenState?>.() -> ContentTransform =
        { enterTransition togetherWith exitTransition }

    /**
     * Starts with no transition, so the first screen appears without animation.
     */
    val transitionSpec =
        MutableStateFlow<AnimatedContentTransitionScope<ScreenState?>.() -> ContentTransform>(
            { EnterTransition.None togetherWith ExitTransition.None }
        )

    /** Overlay entries lying above the topmost regular screen. */
    val backStackFlow = MutableStateFlow<List<ScreenState>>(emptyList())

    /**
     * combine over an empty list emits nothing, so the empty case needs its own flow. Otherwise
     * the last overlays would stay visible. Overlays whose screen is not built yet are dropped.
     */
    val visibleOverlayScreens: Flow<ImmutableList<Screen>> = backStackFlow
        .map { entries ->
            entries.map { it.screen }
        }
        .flatMapLatest { flows ->
            if (flows.isEmpty()) flowOf(emptyList<Screen>().toImmutableList())
            else combine(flows) { it.filterNotNull().toImmutableList() }
        }

    /**
     * Entries that were removed by a navigation action and whose lifecycles
     * have been stopped and destroyed.
     */
    val discardedEntries = ConcurrentLinkedQueue<ScreenState>()

    val overlayContent: ImmutableList<@Composable () -> Unit> =
        emptyList<@Composable () -> Unit>().toImmutableList()

    /** List of listeners notified when the back stack changed. */
    val destinationListeners = CopyOnWriteArrayList<DestinationChangedListener>()

    /** List of listeners notified with the current stack key. */
    val backStackListeners = CopyOnWriteArrayList<BackStackChangedListener>()

    val viewModelStores = SharedViewModelStores()

    val pendingActions = ConcurrentLinkedQueue<Runnable>()

    @Composable
    fun BottomBar(entry: ScreenState?) {
        renderEntry(entry) { it.BottomBar() }
    }

    /**
     * Animates between the screens of the current top entries using [transitionSpec].
     */
    @Composable
    fun ColumnScope.ScreenContent(entry: ScreenState?) {
        val spec = transitionSpec.collectAsState()
        AnimatedContent(
            targetState = entry,
            modifier = Modifier.weight(1f).fillMaxSize(),
            transitionSpec = remember(spec) { { spec.value(this) } },
            label = "animation between screens",
        ) { targetEntry ->
            renderEntry(targetEntry) { it.Body() }
            // Runs only once the animation has settled, so the previous top is stopped after it
            // has finished animating out and not while it is still on screen. SideEffect defers
            // this until the composition has been applied.
            if (transition.currentState == transition.targetState) {
                SideEffect {
                    val previous = previousTop.value
                    if (previous != null && previous != entry) {
                        stopEntry(previous)
                    }
                }
            }
        }
    }

    @Composable
    fun TopBar(entry: ScreenState?) {
        renderEntry(entry) { it.TopBar() }
    }

    /**
     * Top-level host rendering the current screen with fullscreen bounds and
     * the visible overlay screens above it.
     */
    @Composable
    fun NavHost(modifier: Modifier = Modifier) {
        val activity = activity
        if (activity != null) {
            Box(modifier) {
                // Collection follows the activity's lifecycle, so top is not updated while the
                // activity is stopped.
                val top by currentTop.collectAsStateWithLifecycle(lifecycleOwner = activity)
                Column(Modifier.fillMaxSize()) {
                    TopBar(top)
                    ScreenContent(top)
                    BottomBar(top)
                }
                val overlays by visibleOverlayScreens.collectAsState(initial = emptyList<Screen>())
                for (overlay in overlays) {
                    overlay.Body()
                }
            }
        }
    }

    /**
     * Binds the controller to [activity]: from now on its lifecycle drives the entries and its
     * saved state keeps the back stacks. [restored] resumes the stacks this controller still holds.
     */
    fun reattach(activity: ComponentActivity, restored: Boolean) {
        this.activity = activity
        val observer = LifecycleStateObserver(activity, restored)
        lifecycleObserver = observer
        activity.savedStateRegistry.registerSavedStateProvider(savedStateKey, observer)
        activity.lifecycle.addObserver(observer)
    }

    fun getCurrentBackStack(): List<ScreenState> {
        return backStacks[currentStackKey] ?: emptyList()
    }

    /** The first back stack, the one the app started with. */
    val rootStack: List<ScreenState>
        get() = backStacks[stackKeys.first()].orEmpty()

    fun setCurrentBackStack(stack: List<ScreenState>) {
        backStacks[currentStackKey] = stack
    }

    fun resolveClassLoader(): ClassLoader {
        // Falls back to this class's loader while no activity is attached.
        return activity?.classLoader ?: NavController::class.java.classLoader!!
    }

    @Composable
    fun renderEntry(entry: ScreenState?, content: @Composable (Screen) -> Unit) {
        // A null entry, or an entry whose screen is not built yet, renders nothing.
        val screen = entry?.screen?.collectAsState() ?: return
        screen.value?.let { content(it) }
    }

    fun createBackStackEntry(
        arguments: Bundle?,
        target: NavigationEntry,
        resultTarget: ResultTarget<*, *>?
    ): ScreenState {
        // Setting the class loader lets Parcelables in the arguments be unmarshalled with the
        // app's classes.
        val entryArgs = arguments ?: Bundle()
        entryArgs.classLoader = resolveClassLoader()
        val savedState = Bundle().apply { classLoader = resolveClassLoader() }
        val savedViewModelKeys = LinkedHashSet<String>()
        // A random scopeId identifies this entry, and results addressed by targetScopeId are
        // matched against it.
        val scopeId = UUID.randomUUID().toString()
        return ScreenState(
            target.name,
            target,
            entryArgs,
            savedViewModelKeys,
            resultTarget,
            null,
            scopeId,
            savedState
        )
    }

    fun navigate(navigation: NavigationGraphNode, options: NavOptions? = NavOptions(defaultEnterTransition)) {
        executeStackOperation(navigation, options)
    }

    /** Opens [destination] with the default transition. */
    fun navigateWithDefaultTransition(destination: obfuscated.Destination) =
        navigateToPath(destination.route, destination.arguments)

    /**
     * Navigates to the given [path], passing [bundle] to the destination and [options]
     * to customize the transition.
     */
    fun navigateToPath(
        path: String,
        bundle: Bundle? = null,
        options: NavOptions? = NavOptions(defaultEnterTransition)
    ) {
        executeStackOperation(NavigateToPath(path, bundle), options)
    }

    /**
     * Core engine for executing back stack modifications.
     *
     * Applies the operation, falls back to [NavigationFallback] if the stack became empty,
     * updates the entries' lifecycles, delivers results of removed entries and
     * finally updates the displayed screens.
     */
    fun executeStackOperation(
        stackOperation: NavigationGraphNode,
        opts: NavOptions?
    ) {
        // Captured before the operation runs. It is used to find removed entries and to tell
        // listeners what the stack looked like before.
        val previousStack = getCurrentBackStack()
        val previousTop = previousStack.lastOrNull()

        // If the caller passes no options, the operation supplies its own.
        val options = opts ?: stackOperation.createNavigator(this)

        // Execute the navigation action
        stackOperation.navigate(this)

        // An operation that empties the current stack is followed by the fallback, so a current
        // stack that was filled is never left empty.
        if (getCurrentBackStack().isEmpty()) {
            NavigationFallback().navigate(this)
        }

        // Clear focus when new destination appears
        if (previousTop != getCurrentBackStack().lastOrNull()) {
            activity?.currentFocus?.clearFocus()
        }

        // Update backstack entry state
        updateBackStackLifecycle(true)

        // Deliver the results of removed entries to the view model of their target entry
        for (previousEntry in previousStack.reversed()) {
            if (previousEntry !in getCurrentBackStack()) {
                @Suppress("UNCHECKED_CAST")
                val handle = previousEntry.resultTarget as ResultTarget<Parcelable?, BaseViewModel>?
                val state = previousEntry.result
                if (handle == null || state == null) continue

                val destEntry =
                    getCurrentBackStack().firstOrNull { it.scopeId == handle.targetScopeId } ?: continue

                val owner = destEntry.savedStateOwner
                val holder = owner
                val type = handle.type
                val factoryProducer = { InjectedViewModelFactory(checkNotNull(activity), owner, Bundle()) }
                val key = handle.key
                // Without a key, the view model lives in the target entry's own store. With a key,
                // it lives in the shared store of that name, which getViewModel creates if needed.
                val viewModel = if (key == null) {
                    ViewModelLazy(type.kotlin, { holder.viewModelStore }, factoryProducer).value
                } else {
                    val store = getViewModel(key, owner)
                    ViewModelLazy(type.kotlin, { store.viewModelStore }, factoryProducer).value
                }
                handle.handler.deliverResult(state, viewModel)
            }
        }

        // Trigger view update
        handleViewsAndAnimation(options, previousStack)
    }

    /**
     * Creates the screens of the entries at or above the topmost regular screen, moves
     * the topmost ones to CREATED and updates the visibility of every entry.
     */
    fun updateBackStackLifecycle(start: Boolean) {
        val oldBackStacks = getCurrentBackStack()

        for (entry in oldBackStacks.reversed()) {

            // Recomputed on every pass because the screen builder, onEnter and onCreate may
            // navigate and change the stack while this loop runs.
            val topmostIndex = getCurrentBackStack().indexOfLast { !it.isDestination }
            val index = getCurrentBackStack().indexOf(entry)

            if (index >= topmostIndex) {
                val activity = checkNotNull(activity)

                val atomicScreen = entry.screen
                // isTransitioning guards against building the same entry twice if its builder
                // navigates back into this method. In that nested pass, screen is null and the
                // entry is neither entered nor created.
                val screen = atomicScreen.value ?: if (!entry.isTransitioning) {
                    entry.isTransitioning = true
                    entry.destination.builder(entry.arguments)
                        .also { atomicScreen.value = it }
                        .also {
                            entry.lifecycleOwner = ScreenLifecycleOwner()
                            entry.isTransitioning = false
                        }
                } else null

                if (start && screen != null) {
                    screen.onEnter(activity, entry, this)
                }

                val lifecycleOwner = entry.lifecycleOwner

                // ON_CREATE is sent once, while the lifecycle is still INITIALIZED, and only to
                // entries at or above the topmost regular screen.
                if (screen != null && lifecycleOwner.lifecycleRegistry.currentState == Lifecycle.State.INITIALIZED) {
                    if (isTopmost(entry)) {
                        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
                        screen.onCreate(activity, lifecycleOwner, entry)
                    }
                }
            }

            // abort if backStack changed somewhere right now
            if (oldBackStacks != getCurrentBackStack()) break

            if (isTopmost(entry)) {
                entry.visible.value = true
                bindActivity(entry.savedStateOwner, null)
            } else {
                stopEntry(entry)
            }

            // Binds the activity to the last entry and to every overlay above the topmost regular
            // screen.
            if (index == getCurrentBackStack().lastIndex || entry.isDestination && index >= topmostIndex) {
                bindActivity(entry.lifecycleOwner, activity)
            }
        }
    }

    /**
     * Manages visibility and transition animation control of the active screen.
     *
     * Pauses the topmost regular screen when an overlay lies above it, publishes the
     * visible overlays and emits the new top entry through `currentTop`.
     */
    fun handleViewsAndAnimation(
        options: NavOptions?,
        oldStack: List<ScreenState>
    ) {
        // A call made during a running pass is queued and replayed afterwards, so two passes never
        // interleave. isNavigating is cleared before the queue is drained, so the replayed calls
        // run at once and are not queued again.
        if (isNavigating) {
            pendingActions.add(Runnable { handleViewsAndAnimation(options, oldStack) })
            return
        }
        isNavigating = true

        // Pause the topmost regular screen if an overlay lies above it
        val oldTopIndex = getCurrentBackStack().indexOfLast { !it.isDestination }
        val index = getCurrentBackStack().indexOfLast { it.isDestination }
        // Pauses only when a regular screen exists and an overlay sits above it. For example, with
        // [A, B, D] and D an overlay, oldTopIndex is 1 and index is 2, so B is paused. With [A, D,
        // B], index 1 is not above 1, so nothing is paused.
        if (oldTopIndex in 0..<index)
            getCurrentBackStack()[oldTopIndex].lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)

        // Overlays above the topmost regular screen
        val dialogList = getCurrentBackStack().filterIndexed { idx, entry ->
            idx > oldTopIndex && entry.isDestination
        }
        backStackFlow.value = dialogList

        val activity = activity
        val newTopEntry = getCurrentBackStack().lastOrNull { !it.isDestination }

        if (newTopEntry != null && activity != null) {

            val prevTop = previousTop.value

            if (prevTop != newTopEntry && prevTop != null) {
                stopEntry(prevTop)
            }

            // An options object without a transition falls back to the default enter transition.
            transitionSpec.value = options?.transition ?: defaultEnterTransition

            // The switch of previousTop and currentTop is posted to the activity's scope, so
            // previousTop holds whatever currentTop was when the coroutine runs, not when this
            // method was called.
            activity.lifecycleScope.launch {
                newTopEntry.visible.value = true
                this@NavController.previousTop.value = this@NavController.currentTop.value
                this@NavController.currentTop.value = newTopEntry
            }

            // Destination listeners are notified only when the stack contents differ from the old
            // stack.
            if (getCurrentBackStack() != oldStack) {
                notifyDestinationChanged(oldStack)
            }
        }

        isNavigating = false
        while (pendingActions.isNotEmpty()) {
            pendingActions.poll()?.run()
        }
    }

    /** Checks whether the entry is on the stack at or above the topmost non-overlay entry. */
    fun isTopmost(entry: ScreenState): Boolean {
        // If there is no regular screen, backStackTopmost is -1, so every entry on the stack
        // counts as topmost.
        val backStackEntryDiff = getCurrentBackStack().indexOf(entry)
        val backStackTopmost = getCurrentBackStack().indexOfLast { !it.isDestination }
        return backStackEntryDiff != -1 && backStackEntryDiff >= backStackTopmost
    }

    /**
     * Stops and destroys the given entries and keeps them in [discardedEntries].
     */
    fun discardEntries(backStackEntries: List<ScreenState>) {
        // Each event is guarded by the current state, so discarding an already stopped or
        // destroyed entry sends nothing again.
        for (entry in backStackEntries) {
            val ownerRegistry = entry.savedStateOwner.lifecycleRegistry
            if (ownerRegistry.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                ownerRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }
            val lifecycleRegistry = entry.lifecycleOwner.lifecycleRegistry
            if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            }
        }
        discardedEntries.addAll(backStackEntries)
    }

    /**
     * Pops the top of the back stack, optionally applying [options].
     *
     * @return `true` if any back stack changed.
     */
    /** [popBackStack] with the given [options] (null: no transition). */
    fun popBackStackWithOptions(options: NavOptions?): Boolean = popBackStack(options)

    fun popBackStack(options: NavOptions? = NavOptions(defaultPopTransition)): Boolean {
        // Each stack is copied, so the comparison below runs against a snapshot of the state
        // before the pop.
        val oldBackStacks = backStacks.mapValues { (_, stack) -> stack.toList() }

        executeStackOperation(NavigateToPath("..", null), options)
        // Returns true if any stack differs from the snapshot, including stacks other than the
        // current one.
        return backStacks != oldBackStacks
    }

    /**
     * Returns the shared view model store with the given [name], creating it for the
     * back stack entry of [owner] if it does not exist yet.
     */
    fun getViewModel(name: String, owner: SavedStateOwner): SharedViewModelStore {
        // Throws IllegalStateException when owner belongs to no entry in any stack.
        val entry = backStacks.values.flatten().firstOrNull { it.savedStateOwner == owner }
            ?: error("Could not find a back stack entry for the given owner on the stack!")
        val stores = viewModelStores.stores
        val store = stores[name]
        // The first request for a name creates its store with an empty Bundle. Later requests only
        // register the entry as another owner.
        if (store == null) {
            val newStore = SharedViewModelStore(Bundle(), entry, viewModelStores, name)
            stores[name] = newStore
            return newStore
        }
        store.addOwner(entry)
        return store
    }

    fun notifyStackChanged() {
        for (listener in backStackListeners) {
            listener.onBackStackChanged(currentStackKey)
        }
    }

    fun notifyDestinationChanged(oldStack: List<ScreenState>) {
        for (listener in destinationListeners) {
            listener.onDestinationChanged(oldStack, getCurrentBackStack(), backStacks)
        }
    }

    /**
     * Forwards [event] to the visible entries whose lifecycle has not yet reached
     * (or not yet left) the event's target state.
     */
    fun dispatchLifecycleEvent(event: Lifecycle.Event) {
        for (entry in getCurrentBackStack()) {
            val lifecycleOwner = entry.lifecycleOwner
            val state = lifecycleOwner.lifecycleRegistry.currentState
            // Upward events go only to entries below the event's target state, and downward events
            // only to entries above it. For example, a STARTED entry ignores ON_START but takes
            // ON_RESUME, and it takes ON_STOP because STARTED is above CREATED. Hidden and
            // destroyed entries get nothing.
            if (entry.visible.value && state != Lifecycle.State.DESTROYED &&
                (listOf(
                    Lifecycle.Event.ON_CREATE,
                    Lifecycle.Event.ON_START,
                    Lifecycle.Event.ON_RESUME
                ).contains(event) && state < event.targetState ||
                    listOf(
                        Lifecycle.Event.ON_PAUSE,
                        Lifecycle.Event.ON_STOP,
                        Lifecycle.Event.ON_DESTROY
                    ).contains(event) && state > event.targetState)
            ) {
                lifecycleOwner.handleLifecycleEvent(event)
            }
        }
    }

    fun resumeNavigation() {
        checkNotNull(activity)
        updateBackStackLifecycle(false)
        notifyDestinationChanged(getCurrentBackStack())
        notifyStackChanged()
        // start is false above, so onEnter is not called again for restored entries. The empty old
        // stack makes any non-empty current stack count as changed.
        handleViewsAndAnimation(NavOptions(null), emptyList())
    }

    /**
     * Stops the entry and hides it.
     */
    fun stopEntry(entry: ScreenState) {
        // Hidden first, so dispatchLifecycleEvent skips the entry from now on. ON_STOP is sent
        // only from STARTED or RESUMED.
        entry.visible.value = false
        val lifecycleRegistry = entry.lifecycleOwner.lifecycleRegistry
        if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.STARTED))
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    inner class LifecycleStateObserver(
        val activity: ComponentActivity,
        val shouldResume: Boolean
    ) : LifecycleEventObserver, SavedStateRegistry.SavedStateProvider {

        /**
         * Restores the saved back stacks on `ON_CREATE`, forwards the other events to
         * the entries and releases the activity on `ON_DESTROY`.
         */
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    val bundle =
                        activity.savedStateRegistry.consumeRestoredStateForKey(savedStateKey)

                    // State is restored only into an empty controller. A controller that already
                    // holds stacks keeps them and only resumes when shouldResume is set.
                    if (backStacks.isEmpty()) {
                        if (bundle != null) {
                            val loader = resolveClassLoader()
                            bundle.classLoader = loader
                            val restoredStacks = LinkedHashMap<String, List<ScreenState>>()

                            // If the saved value is not a NavigatorSavedState, restoring stops
                            // here and resumeNavigation is not called.
                            val savedBackStack =
                                bundle.getParcelable<Parcelable>("backstack") as? NavigatorSavedState
                                    ?: return

                            savedBackStack.stacks.forEach { (key, savedEntries) ->
                                restoredStacks[key] = savedEntries.map { saved ->
                                    val destination = navigationRegistry.find(saved.route)
                                        ?: throw IllegalStateException(
                                            "Could not find navigation target for name " + saved.route
                                        )
                                    val savedState = saved.savedState
                                    savedState.classLoader = loader
                                    ScreenState(
                                        saved.route,
                                        destination,
                                        saved.arguments,
                                        saved.savedViewModelKeys.toSet(),
                                        saved.resultTarget,
                                        saved.result,
                                        saved.scopeId,
                                        savedState
                                    ).apply {
                                        visible.value = saved.visible
                                    }
                                }
                            }

                            bundle.classLoader = loader
                            val stores = viewModelStores.stores
                            // Stores are rebuilt from scratch. The first entry naming a key
                            // creates the store from its saved state, and every later entry naming
                            // it is added as an owner.
                            stores.clear()

                            val savedStores = bundle.getParcelableArray("SharedViewModelStores")!!
                                .map { it as ParcelableSharedViewModelStore }
                                .associateBy { it.name }

                            for (entry in restoredStacks.values.flatten()) {
                                for (key in entry.savedViewModelKeys) {
                                    val store = stores[key]
                                    if (store == null) {
                                        // Throws when an entry names a store key that saveState
                                        // did not write.
                                        val saved = checkNotNull(savedStores[key])
                                        val state = saved.state
                                        state.classLoader = bundle.classLoader
                                        stores[key] = SharedViewModelStore(state, entry, viewModelStores, key)
                                    } else {
                                        store.addOwner(entry)
                                    }
                                }
                            }

                            backStacks = restoredStacks

                            // These keys must match the ones used in saveState.
                            stackKeys = bundle.getStringArrayList("key stack key")
                                ?.let { ArrayList(it) } ?: arrayListOf("default_stack")

                            // The last key in stackKeys decides which stack is current after a
                            // restore.
                            currentStackKey = stackKeys.last()

                            resumeNavigation()
                        }
                    } else if (shouldResume) {
                        resumeNavigation()
                    }
                }
                Lifecycle.Event.ON_START,
                Lifecycle.Event.ON_STOP,
                Lifecycle.Event.ON_RESUME,
                Lifecycle.Event.ON_PAUSE -> {
                    dispatchLifecycleEvent(event)
                }
                Lifecycle.Event.ON_DESTROY -> {
                    // Only the activity currently bound to the controller may destroy the entries
                    // and clear the reference. A stale activity destroyed after a newer one was
                    // bound leaves the controller alone.
                    if (this@NavController.activity == activity) {
                        dispatchLifecycleEvent(event)
                        this@NavController.activity = null
                    }
                }
                else -> Unit
            }
        }

        /**
         * Saved-state keys written here ("backstack", "key stack key", "SharedViewModelStores")
         * must match those read on ON_CREATE.
         */
        override fun saveState(): Bundle = Bundle().apply {
            val backstackMap = HashMap<String, List<ParcelableBackStackEntry>>()
            backStacks.forEach { (key, backstack) ->
                backstackMap[key] = backstack.map {
                    val savedState = Bundle()
                    // The entry's bundle is copied first, so performSave writes into the copy and
                    // leaves the entry's own savedState unchanged.
                    savedState.putAll(it.savedState)
                    it.savedStateOwner.savedStateRegistryController.performSave(savedState)
                    ParcelableBackStackEntry(
                        it.route,
                        it.scopeId,
                        it.arguments,
                        savedState,
                        it.visible.value,
                        it.savedViewModelKeys.toList(),
                        it.resultTarget,
                        it.result
                    )
                }
            }

            putParcelable("backstack", NavigatorSavedState(backstackMap))
            putStringArrayList("key stack key", ArrayList(stackKeys))
            putParcelableArray(
                "SharedViewModelStores",
                viewModelStores.stores.values.map { store ->
                    val state = Bundle()
                    store.savedStateOwner.savedStateRegistryController.performSave(state)
                    ParcelableSharedViewModelStore(store.name, state)
                }.toTypedArray()
            )
        }
    }
}

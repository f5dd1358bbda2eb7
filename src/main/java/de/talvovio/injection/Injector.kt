package de.talvovio.injection

import de.talvovio.injection.ReflectionUtils.getAllFieldsIncludingSuperclasses
import de.talvovio.injection.ReflectionUtils.getAllMethodsIncludingSuperclasses
import logging.util.Logger
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

class Injector(private val key: Any) {

    /**
     * Published so that the inline registerProvider, get and getAll can reach this internal map
     * from call sites.
     */
    @PublishedApi
    @JvmField
    internal val providers = mutableMapOf<String, ProviderWrapper<*>>()

    /**
     * Stack of keys currently under construction; it is used to detect cycles and to build the
     * cycle message.
     */
    @JvmField
    internal val dependencyPath = mutableListOf<String>()

    private fun getInjectableFields(target: Any): List<Field> {
        val clazz = target.javaClass
        return injectableFieldCache[clazz] ?: clazz.getAllFieldsIncludingSuperclasses().filter {
            it.getAnnotation(Inject::class.java) != null
        }.also {
            injectableFieldCache[clazz] = it
        }
    }

    private fun callConstructor(
        constructor: Constructor<*>,
        dynamicValues: Map<String, Any?>
    ): Any {
        val key = Keys[constructor.declaringClass]
        // A key already on the path means this constructor is being built inside its own
        // construction.
        if (dependencyPath.contains(key))
            throw Error("$this: Detected dependency cycle: ${dependencyPath.joinToString(" -> ")} -> $key")
        dependencyPath += key
        try {
            val parameters = mutableListOf<Any>()
            val requiredDependencies = constructor.genericParameterTypes
            val parameterAnnotations = constructor.parameterAnnotations
            requiredDependencies.forEachIndexed { index, paramType ->
                val parameterKey = Keys[paramType, parameterAnnotations[index], constructor]
                // Lookup order is dynamic values, then registered providers, then auto-creation.
                // Dynamic values reach only this constructor's direct parameters, because the nested
                // createDependency receives none.
                val parameter = dynamicValues[parameterKey]
                    ?: providers[parameterKey]?.get()
                    ?: createDependency<Any?>(paramType, parameterKey)
                // A parameter that resolves to null fails here with a NullPointerException.
                parameters += parameter!!
            }
            return constructor.newInstance(*parameters.toTypedArray())
        } finally {
            dependencyPath.removeAt(dependencyPath.lastIndex)
        }
    }

    /**
     * Handles the registration of a @Provides-annotated method. The method will be
     * called when the dependency declared by the method is requested
     */
    private fun handleProviderMethod(method: Method, module: Any) {
        val key = Keys[method.genericReturnType, method.annotations, method]
        val returnType = method.returnType
        // Methods returning Set merge into one provider instead of overriding, so several modules
        // can contribute to the same set key.
        val isSetProvider = returnType == Set::class.java
        val oldProvider = providers[key]
        // The first registration of a non-set key wins. A second one throws unless the first was
        // registered with ignoreOverrideAttempts, in which case it is only logged.
        if (oldProvider != null && !isSetProvider) {
            val errorMessage = "Detected dependency override for key $key in module ${module.javaClass}"
            if (!oldProvider.ignoreOverrideAttempts)
                error(errorMessage)
            else
                Logger.log("$errorMessage, but the override is ignored")
            return
        }
        var provider = createProviderFromModuleMethod(method, module)
        if (isSetProvider) {
            val oldDelegate = oldProvider?.delegate
            // If an existing provider for this key is not a SetProvider, the new set provider
            // replaces it instead of merging.
            if (oldDelegate == null) {
                provider = SetProvider(provider as Provider<Set<Any>>)
            } else if (oldDelegate is SetProvider) {
                provider = oldDelegate.addProvider(provider as Provider<Set<Any>>)
            }
        }
        val providesAnnotation = method.getAnnotation(Provides::class.java)
        providers[key] = ProviderWrapper(provider, returnType, providesAnnotation.ignoreOverrideAttempts)
    }

    class SetProvider(delegate: Provider<Set<Any>>) : Provider<Any> {

        var wrappedProviders = mutableSetOf(delegate)

        fun addProvider(delegate: Provider<Set<Any>>): Provider<Any> {
            wrappedProviders.add(delegate)
            return this
        }

        /**
         * Every call invokes all contributors again; equal elements from different contributors
         * collapse into one.
         */
        override fun get(): Any = wrappedProviders.flatMap { it.get() }.toSet()
    }

    /**
     * Wraps a @Provides-annotated module method into a provider that calls the method
     * with its resolved arguments.
     */
    private fun createProviderFromModuleMethod(method: Method, module: Any): Provider<Any> {
        val baseProvider = object : Provider<Any> {
            override fun get(): Any {
                // resolve key for lookup
                val returnType = method.genericReturnType
                val key = Keys[returnType, method.declaredAnnotations, method]
                if (dependencyPath.contains(key))
                    throw Error("${this@Injector}: Detected dependency cycle: ${dependencyPath.joinToString(" -> ")} -> $key")
                dependencyPath += key
                val parameters = mutableListOf<Any?>()
                try {
                    val requiredDependencies = method.genericParameterTypes
                    val parameterAnnotations = method.parameterAnnotations

                    // resolve all arguments
                    requiredDependencies.forEachIndexed { index, type ->
                        val parameterKey = Keys[type, parameterAnnotations[index], method]
                        val parameter =
                            providers[parameterKey]?.get()
                                ?: createDependency<Any?>(type, parameterKey)
                        parameters += parameter
                    }
                } finally {
                    dependencyPath.removeAt(dependencyPath.lastIndex)
                }

                // call the provider method
                method.isAccessible = true
                return method.invoke(module, *parameters.toTypedArray())
            }
        }
        // The singleton cache belongs to this registration, so the method runs at most once per
        // registered module.
        return if (method.getAnnotation(Singleton::class.java) != null)
            SingletonProvider(baseProvider)
        else
            baseProvider
    }

    /**
     * Finds an injectable constructor and wraps it into a provider.
     */
    private fun provideDependencyViaConstructor(
        type: Type,
        dynamicValues: Map<String, Any?>
    ): Provider<Any> {
        // Parameterized types are not Class instances and are rejected here, as are interfaces and
        // abstract classes.
        val targetType = type as? Class<*> ?: error("$this: Unable to auto-create dependency of type $type: it is not a class!")
        if (targetType.isInterface) error("$this: Unable to auto-create dependency of type $type: this is an interface!")
        if (Modifier.isAbstract(targetType.modifiers)) error("$this: Unable to auto-create dependency of type $type: this is an abstract class!")
        val constructor = targetType.getInjectibleConstructor()
            ?: error("$this: Unable to auto-create dependency of type $type: no injectable constructor found!")

        val baseProvider = object : Provider<Any> {
            override fun get(): Any {
                return callConstructor(constructor, dynamicValues)
            }
        }
        // The singleton cache lives in this new provider, so it only holds across requests when
        // the provider is stored in the graph.
        val isSingleton = targetType.getAnnotation(Singleton::class.java) != null
        return if (isSingleton) SingletonProvider(baseProvider)
        else baseProvider
    }

    /**
     * Creates a dependency and stores it for later injects. This function is convenient to create
     * dependencies by passing their class if the type is not known at compile time.
     *
     * @param addToGraph if false, the dependency is not stored in this instance. This is more efficient than explicitly removing
     * the dependency later.
     */
    fun <T> createDependency(
        type: Type,
        key: String,
        addToGraph: Boolean = true,
        dynamicValues: Map<String, Any?> = mapOf()
    ): T {
        // An existing provider for the key wins, and dynamicValues are ignored in that case.
        val provider = providers[key] ?: ProviderWrapper(provideDependencyViaConstructor(
            type,
            dynamicValues,
        ), type)

        if (addToGraph) {
            providers[key] = provider
            // when creating a dependency marked with @ApplicationScope, it must not only be stored in
            // this graph but also in all activity graphs, in case an activity requests this dependency
            if ((type as? Class<*>)?.getAnnotation(ApplicationScope::class.java) != null) {
                // The same provider instance is shared, so a singleton created here is the same
                // object in every scope that exists now.
                allScopes.values.forEach { scope ->
                    scope.providers[key] = provider
                }
            }
        }

        val dependency = provider.get()
        return dependency as T
    }

    /** [registerModule] under the name some initializers use. */
    fun install(module: Any) = registerModule(module)

    /** The providers by key, under the name some initializers use. */
    val bindings: Map<String, ProviderWrapper<*>> get() = providers

    /** [createDependency] of [type] under [key], under the name some initializers use. */
    fun resolve(type: Type, key: String): Any? = createDependency<Any?>(type, key)

    /**
     * Registers all @Provides-annotated methods of [module] as providers in this injector graph.
     */
    fun registerModule(module: Any) {
        val methods: List<Method> = module.javaClass.let { clazz ->
            providerMethodCache[clazz] ?: clazz.getAllMethodsIncludingSuperclasses().filter {
                it.getAnnotation(Provides::class.java) != null
            }.also {
                providerMethodCache[clazz] = it
            }
        }

        methods.forEach {
            handleProviderMethod(it, module)
        }
    }

    /**
     * Registers a Provider instance for the specified key in this injector graph. If this key
     * is requested elsewhere, [provider] will be called instead of a new dependency
     */
    inline fun <reified T> registerProvider(key: String, provider: Provider<T>, ignoreOverrideAttempts: Boolean = false) {
        // Overwrites any existing provider for the key without the override check, recording the
        // erased class of T as its type.
        providers[key] = ProviderWrapper(provider, T::class.java, ignoreOverrideAttempts)
    }

    /**
     * Requests a dependency from the current scope.
     * Throws a NullPointerException if not found.
     */
    inline fun <reified T> get(): T = providers[Keys[T::class.java]]!!.get() as T

    /**
     * Requests all dependencies of type T from this injector. Returns an empty list
     * if no dependencies are found.
     */
    inline fun <reified T : Any> getAll(): List<T> {

        // Only entries whose recorded type is a plain Class are considered; each match is invoked,
        // so non-singleton providers build new instances.
        val all = providers.values.filter {
            it.type is Class<*> && T::class.java.isAssignableFrom(it.type as Class<*>)
        }.map {
            it.get() as T?
        }.filterNotNull()

        return all
    }

    /**
     * Manually prepares [target] for dependency injection
     */
    fun inject(target: Any?) {
        if (target == null) return
        getInjectableFields(target).forEach {
            it.isAccessible = true
            val dependencyType = it.genericType
            val key = Keys[dependencyType, it.annotations, it]
            // Missing field dependencies are auto-created and stored in this graph.
            it.set(target, providers[key]?.get() ?: createDependency(dependencyType, key))
        }
    }

    /**
     * Destroys the current scope and all its dependencies
     */
    fun cleanup() {
        // Another injector may have been registered since under the same key; only this exact
        // instance is unregistered.
        if (allScopes[key] == this)
            allScopes.remove(key)

        providers.clear()
    }

    /**
     * Creates a new injector scope with the provided key. The new injector will contain all
     * providers of its parent. This injector should only change if this injector also changes.
     *
     * To unregister, just call [cleanup]
     */
    fun createChild(@Suppress("LocalVariableName") key: Any): Injector {
        val node = Injector(key)
        // Copies the application scope's current entries, not this injector's, so later
        // application registrations are not seen here.
        node.providers += applicationScope.providers
        allScopes[key] = node
        return node
    }

    private fun Class<*>.getInjectibleConstructor(): Constructor<*>? {
        return declaredConstructors.find {
            // The first matching declared constructor is used; a no-argument constructor qualifies
            // even without an annotation.
            if (it.parameterTypes.isEmpty()) return@find true
            if (it.getAnnotation(Inject::class.java) != null) return@find true
            if (it.getAnnotation(ViewModelInject::class.java) != null) return@find true
            return@find false
        }
    }

    /**
     * The recorded type is what getAll matches against; get is delegated unchanged.
     */
    data class ProviderWrapper<T>(
        val delegate: Provider<T>,
        val type: Type,
        val ignoreOverrideAttempts: Boolean = false
    ) : Provider<T> by delegate

    class SingletonProvider(val wrappedProvider: Provider<Any>) : Provider<Any> {
        var instance: Any? = null

        override fun get(): Any {
            if (instance == null)
                instance = wrappedProvider.get()
            return instance!!
        }
    }

    override fun toString(): String = "Injector for $key"

    /** The registered providers, by key. */
    val entries get() = providers

    /** The dependency of type T: its provider's, or one created and kept in this graph. */
    inline fun <reified T> inject(): T = createDependency(T::class.java, Keys[T::class.java])

    companion object {
        /**
         * These reflection caches are keyed by class and shared by every injector.
         */
        val injectableFieldCache = mutableMapOf<Type, List<Field>>()
        val providerMethodCache = mutableMapOf<Type, List<Method>>()

        var applicationScope = Injector("Application")

        /** The application scope, under the name some initializers use. */
        @JvmStatic
        fun instance(): Injector = applicationScope

        /**
         * Held by callers that look a dependency up and create it when missing, so that two
         * threads don't create it twice.
         */
        @JvmField
        val lock = java.util.concurrent.locks.ReentrantLock()
        val allScopes = mutableMapOf<Any, Injector>(applicationScope.key to applicationScope)

        /** The lock, as the feature initializers name it. */
        fun lock(): java.util.concurrent.locks.Lock = lock

        /**
         * Resets the Injector to the initial state. All providers registered in activity scopes will be cleared
         */
        @JvmStatic
        fun clearAll() {
            // The application scope's providers are cleared too; it is then the only registered
            // scope.
            allScopes.forEach { (_, scope) ->
                scope.providers.clear()
            }
            allScopes.clear()
            allScopes[applicationScope.key] = applicationScope
        }

        /**
         * If the [key] is omitted, the application scope is returned, which is the most outer scope.
         * Calling [cleanup] on an application scope leads to unpredictable results.
         *
         * If the provided [key] is not registered, the global scope is assumed.
         */
        @JvmStatic
        operator fun get(key: Any? = null): Injector {
            return when {
                key == null -> applicationScope
                else -> allScopes[key] ?: applicationScope
            }
        }
    }
}

/*
 * Replaces the Injekt scope with an empty one every time Robolectric starts the application,
 * before App registers its singletons.
 */
package eu.kanade.tachiyomi

import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.InjektScope
import uy.kohesive.injekt.registry.default.DefaultRegistrar

/**
 * The App as Robolectric starts it for each test: on a fresh Injekt registry, since one test
 * process starts the app many times and Injekt keeps the first singleton of each type.
 */
class TestApp : App() {
    override fun onCreate() {
        // This has to run before super.onCreate, or App would register into the previous test's
        // scope.
        Injekt = InjektScope(DefaultRegistrar())
        super.onCreate()
    }
}

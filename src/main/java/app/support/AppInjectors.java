/*
 * Stores the given Dagger DispatchingAndroidInjector in the App's androidInjector field,
 * overwriting its previous value.
 */
package app.support;

import dagger.android.DispatchingAndroidInjector;

import ru.lorririx.volga.App;

public final class AppInjectors {

    public static void setInjector(
            final App app,
            final DispatchingAndroidInjector<Object> injector) {
        app.androidInjector = injector;
    }
}

/*
 * Application subclass whose onCreate only defers to the framework.
 */
package tk.norroria.openresources.Application;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

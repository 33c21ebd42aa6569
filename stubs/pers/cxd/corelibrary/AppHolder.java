// Replacement for the corelibrary's AppHolder (not served by any registry): holds the Application,
// set once by the SDK's Application in onCreate.
package pers.cxd.corelibrary;

import android.app.Application;

public class AppHolder {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application get() {
        return sApp;
    }
}

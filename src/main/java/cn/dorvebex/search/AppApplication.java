/*
 * Stores the Application instance in a static field and initializes SharedManager when the process
 * starts.
 */
package cn.dorvebex.search;

import android.app.Application;

import cn.dorvebex.search.common.util.SharedManager;

public class AppApplication extends Application {
    public static AppApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        SharedManager.init(this);
    }
}

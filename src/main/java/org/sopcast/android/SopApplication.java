/*
 * Application subclass that stores itself in a static field on creation, so code that has no
 * Context can still reach the app context.
 */
package org.sopcast.android;

import android.app.Application;
import android.content.Context;

public class SopApplication extends Application {

    public static SopApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }
}

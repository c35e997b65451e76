package com.obravio.vridge;

import android.app.Application;

/**
 * Holds the running application, so parts without a context of their own can reach its resources
 * and system services.
 */
public class VRidgeApplication extends Application {
    private static VRidgeApplication instance;

    public static VRidgeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

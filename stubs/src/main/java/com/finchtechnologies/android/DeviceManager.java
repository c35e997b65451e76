// Stand-in for the Finch SDK's device manager (com.finchtechnologies.android.DeviceManager): while nodes are missing it
// retries connecting every 2 s on the main thread; its private fields handler and connectDevice are what the app
// reads by reflection to stop the retries.
package com.finchtechnologies.android;

import android.os.Handler;
import android.os.Looper;

public class DeviceManager {
    private static DeviceManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connectDevice = new Runnable() {
        @Override
        public void run() {
            if (!Finch.connectMissingNodes()) {
                handler.postDelayed(this, 2000);
            }
        }
    };

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    void startConnecting() {
        handler.removeCallbacks(connectDevice);
        handler.post(connectDevice);
    }

    void stopConnecting() {
        handler.removeCallbacks(connectDevice);
    }
}

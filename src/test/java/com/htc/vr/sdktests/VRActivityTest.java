package com.htc.vr.sdktests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.htc.vr.core.server.VRRuntime;
import com.htc.vr.sdk.VRActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VRActivityTest {
    public static class App extends VRActivity {
    }

    private final VRRuntime runtime = new VRRuntime();

    @Before
    public void setUp() {
        runtime.install(RuntimeEnvironment.getApplication());
    }

    private ActivityController<App> start() {
        ActivityController<App> c = Robolectric.buildActivity(App.class).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void startsOnWvrAndRegistersWithTheRuntime() {
        App app = start().get();
        assertFalse(app.IsSVRPlatform());
        assertEquals(Arrays.asList("getApi 1", "getApiVersion", "registerClient APILevel=1 validate=false",
                "startServer validate=false", "resumeServer", "notifyClientFocused true"), runtime.calls);
    }
}

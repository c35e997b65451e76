// Stand-in for the native libraries vr_jni, wvr_api and vrcore where they call up into Java. Each method makes
// the up-call the native side makes, by reflection (JNI reaches private members the same way), on a native
// thread while the main looper keeps running. The objects native code is handed (the platform in
// nativeOverlayInit, the camera service and the vsync source in initNative) are kept here. surfaces() is the
// window system: it gives every SurfaceView of a window its surface.
package com.htc.vr.host;

import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRCameraService;
import com.htc.vr.sdk.VRCoreBridge;
import com.htc.vr.sdk.VRDispVsync;
import com.htc.vr.sdk.VRPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

public class NativeRuntime {
    public static volatile VRPlatform platform;
    public static volatile VRCameraService camera;
    public static volatile VRDispVsync vsync;

    /** Runs the call on a native thread; the main looper runs meanwhile, as on a device. */
    @SuppressWarnings("unchecked")
    public static <T> T upcall(final Callable<T> call) {
        final Object[] result = new Object[2];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
            }
        }, "native");
        thread.start();
        try {
            while (thread.isAlive()) {
                // Time passes while native code waits (a pending frame's sync barrier holds messages until then).
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
                thread.join(2);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (result[1] != null) {
            throw new AssertionError("up-call failed", (Throwable) result[1]);
        }
        return (T) result[0];
    }

    /** Calls the method of target (a Class for a static one) with that name and as many arguments. */
    public static Object call(final Object target, final String name, final Object... args) {
        return upcall(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Native code passes numbers: overloads whose parameters are all primitives are tried first.
                for (int pass = 0; pass < 2; pass++) {
                    Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
                    for (; c != null; c = c.getSuperclass()) {
                        for (Method m : c.getDeclaredMethods()) {
                            Object[] values = m.getName().equals(name) && (pass == 1 || allPrimitive(m)) ? convert(m, args) : null;
                            if (values != null) {
                                m.setAccessible(true);
                                try {
                                    return m.invoke(target instanceof Class ? null : target, values);
                                } catch (InvocationTargetException e) {
                                    throw (Exception) e.getCause();
                                }
                            }
                        }
                    }
                }
                throw new NoSuchMethodException(name);
            }
        });
    }

    private static boolean allPrimitive(Method m) {
        for (Class<?> t : m.getParameterTypes()) {
            if (!t.isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    /** The arguments as the method's parameter types (script words are parsed), or null when they don't fit. */
    private static Object[] convert(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length != args.length) {
            return null;
        }
        Object[] out = new Object[args.length];
        System.arraycopy(args, 0, out, 0, args.length);
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            try {
                if (a instanceof String && t.isPrimitive()) {
                    String s = (String) a;
                    out[i] = t == int.class ? (Object) Integer.valueOf(s) : t == long.class ? Long.valueOf(s)
                            : t == float.class ? Float.valueOf(s) : Boolean.valueOf(s);
                } else if (t.isPrimitive() ? !(a instanceof Number || a instanceof Boolean)
                        || (t == boolean.class) != (a instanceof Boolean)
                        || (t == int.class && !(a instanceof Integer)) : a != null && !t.isInstance(a)) {
                    return null;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return out;
    }

    /** vrcore: the runtime socket (blocks until the decorator has installed its actions). */
    public static int makeConnection() {
        return (Integer) call(VRCoreBridge.class, "makeConnection");
    }

    /** vrcore: a socket to the plugin package's service, -1 when it can't be bound. */
    public static int launchServer(String packageName) {
        return (Integer) call(VRCoreBridge.class, "launchServer", packageName);
    }

    public static void shutdownServer(String packageName) {
        call(VRCoreBridge.class, "shutdownServer", packageName);
    }

    /** Takes over a detached descriptor and reads the first line the other end wrote. */
    public static String read(int fd) throws IOException {
        ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(fd);
        BufferedReader in = new BufferedReader(new InputStreamReader(new ParcelFileDescriptor.AutoCloseInputStream(pfd)));
        try {
            return in.readLine();
        } finally {
            in.close();
        }
    }

    /** The reading end of a new pipe holding one line. */
    public static ParcelFileDescriptor pipe(String line) {
        try {
            ParcelFileDescriptor[] ends = ParcelFileDescriptor.createPipe();
            OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(ends[1]);
            out.write((line + "\n").getBytes("UTF-8"));
            out.close();
            return ends[0];
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An event or trigger forwarded to the platform (triggerClientReady, onButtonEvent ...). */
    public static Object platform(String name, Object... args) {
        return call(platform, name, args);
    }

    /** RenderBase's services for native code (sendMessage, getNativeSurface, getFont, getArguments ...). */
    public static Object renderBase(String name, Object... args) {
        Object singleton = ReflectionHelpers.getStaticField(RenderBase.class, "mSingleton");
        return call(name.equals("sendMessage") || name.equals("getNativeSurface") ? RenderBase.class : singleton, name, args);
    }

    public static Object camera(String name, Object... args) {
        return call(camera, name, args);
    }

    public static double vsyncCycleTime() {
        return (Double) call(vsync, "getVsyncCycleTime");
    }

    /** A display plugged in: an external presentation display (the headset is named "HDMI" or "Overlay"). */
    public static int plugDisplay(String name) {
        int id = ShadowDisplayManager.addDisplay("w640dp-h360dp", name);
        ReflectionHelpers.callStaticMethod(ShadowDisplayManager.class, "changeDisplay", ClassParameter.from(int.class, id),
                ClassParameter.from(Consumer.class, new Consumer<DisplayConfig>() {
                    @Override
                    public void accept(DisplayConfig config) {
                        config.type = Display.TYPE_EXTERNAL;
                        config.flags |= Display.FLAG_PRESENTATION;
                    }
                }));
        return id;
    }

    /** The window system lays out the views: each SurfaceView's surface is created and sized. */
    public static int surfaces(View root, int width, int height) {
        int count = 0;
        if (root instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) root).getHolder();
            for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) root).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, width, height);
            }
            count++;
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                count += surfaces(((ViewGroup) root).getChildAt(i), width, height);
            }
        }
        return count;
    }
}

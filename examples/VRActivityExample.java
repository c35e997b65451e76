/*
 * Runs an activity under Robolectric from a text script: each non-blank line not starting with #
 * is split on whitespace and passed to act. act configures the runtime object before start, moves
 * the activity through its lifecycle, injects keys and touches, or queries config and controller
 * models, and hands any other verb to UpcallActions. After each action the main looper is idled
 * and report prints only what changed since the previous line: new runtime calls, a new viewport
 * offset, new screenshots, the content view tree and whether the activity is finishing. The seen
 * fields carry that progress from line to line.
 */
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ViewIds;

import com.htc.vr.core.server.VRRuntime;
import com.htc.vr.host.ShadowRenderBase;
import com.htc.vr.host.ShadowVRActivity;
import com.htc.vr.sdk.VRActivity;
import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.ZipFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A VR activity (a VRActivity subclass) against the VR runtime stand-in. Reads the script named by -Dscript, one
 * action a line, and prints what each gave back:
 * api MIN MAX | config KEY VALUE | model INDEX ENTRY TEXT (runtime answers, before start) | start | ready EXT DIM |
 * finish | key down|up CODE | touch down|up X Y (fractions of the display) | lookup KEY | getmodel INDEX | wait MS |
 * pause | resume | destroy; and UpcallActions' for the native up-calls.
 */
@RunWith(RobolectricTestRunner.class)
public class VRActivityExample {
    /**
     * An empty concrete subclass, so that Robolectric has a VRActivity class it can build.
     */
    public static class ExampleVRActivity extends VRActivity {
    }

    private final VRRuntime runtime = new VRRuntime();
    private final UpcallActions upcalls = new UpcallActions();
    private ActivityController<ExampleVRActivity> controller;
    /**
     * Index of the next runtime call report has not printed yet.
     */
    private int seenCalls = 0;
    /**
     * Last viewport offset printed; a new one is printed only when its contents differ.
     */
    private float[] seenOffset = null;
    /**
     * Number of screenshots already printed.
     */
    private int seenShots = 0;
    /**
     * Last screen description printed, so an unchanged screen is not printed again.
     */
    private String seenScreen = "";

    @Test
    public void run() throws Exception {
        // Gives the runtime the same oem object that UpcallActions uses, before install, so both
        // halves of the script act on one instance.
        runtime.oem = upcalls.oem;
        runtime.install(RuntimeEnvironment.getApplication());
        // The phone has its Movies folder, where recordings go.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES).mkdirs();
        // Reads the whole script up front; -Dscript overrides the default path.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/vr-activity.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits on runs of whitespace, so "key down back" becomes ["key", "down", "back"] and
            // no argument can contain a space.
            System.out.println(act(line.split("\\s+")));
            // Runs the tasks the action posted to the main looper so that report sees their
            // effects.
            shadowOf(getMainLooper()).idle();
            report();
        }
    }

    /**
     * app stays null until a start line has run, so key, touch, lookup, getmodel, ready, pause,
     * resume and destroy need start first.
     */
    private String act(String[] a) throws Exception {
        ExampleVRActivity app = controller == null ? null : controller.get();
        switch (a[0]) {
            case "api":
                runtime.minApi = Integer.parseInt(a[1]);
                runtime.maxApi = Integer.parseInt(a[2]);
                return "runtime offers API " + a[1] + ".." + a[2];
            case "config":
                runtime.config.put(a[1], a[2]);
                return "runtime config " + a[1] + " = " + a[2];
            case "model":
                // Builds an in-memory zip with one entry: "model 0 a.txt hi" stores a zip whose
                // entry a.txt holds the UTF-8 bytes of "hi" under index 0.
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ZipOutputStream out = new ZipOutputStream(zip);
                out.putNextEntry(new ZipEntry(a[2]));
                out.write(a[3].getBytes("UTF-8"));
                // Closing writes the zip's central directory, and toByteArray needs it to have
                // complete archive bytes.
                out.close();
                runtime.models.put(Integer.parseInt(a[1]), zip.toByteArray());
                return "runtime model " + a[1] + " holds " + a[2];
            case "start":
                // The window system gives a resumed activity the window focus, and takes it away when it pauses.
                controller = Robolectric.buildActivity(ExampleVRActivity.class).create().start().resume();
                controller.get().onWindowFocusChanged(true);
                return "started, SVR platform: " + controller.get().IsSVRPlatform();
            case "ready":
                // parseBoolean gives true only for "true" in any letter case, and false for any
                // other word.
                runtime.serverReady(Boolean.parseBoolean(a[1]), Boolean.parseBoolean(a[2]));
                // Advances the looper clock by 200 ms so that delayed tasks run before the
                // brightness is read.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
                return "screen brightness " + app.getWindow().getAttributes().screenBrightness;
            case "finish":
                runtime.finishActivity();
                return "runtime asked to finish";
            case "key":
                // Builds the constant name from the script word: "back" becomes KEYCODE_BACK.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[2].toUpperCase());
                // Any word other than "down" sends ACTION_UP.
                app.dispatchKeyEvent(new KeyEvent(a[1].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
                return "key " + a[2] + " " + a[1];
            case "touch":
                Display d = app.getWindowManager().getDefaultDisplay();
                long now = SystemClock.uptimeMillis();
                // Scales fractions to pixels: 0.5 on a 480-pixel-wide display gives 240.0.
                float x = Float.parseFloat(a[2]) * d.getWidth();
                float y = Float.parseFloat(a[3]) * d.getHeight();
                // Uses the same time for down time and event time, with meta state 0.
                app.dispatchTouchEvent(MotionEvent.obtain(now, now,
                        a[1].equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0));
                return "touch " + a[1] + " at " + x + "," + y + " of " + d.getWidth() + "x" + d.getHeight();
            case "lookup":
                // A second client on the same activity: registers, looks up, leaves.
                VRActivityDecorator lookup = new VRActivityDecorator(app);
                // Idles between onCreate and getConfigData so that any work onCreate posted has
                // run before the lookup.
                lookup.onCreate(null);
                shadowOf(getMainLooper()).idle();
                String value = lookup.getConfigData(a[1]);
                lookup.onDestroy();
                return "config " + a[1] + " -> " + value;
            case "getmodel":
                // A null descriptor is reported as none and nothing is read.
                AssetFileDescriptor fd = app.getControllerModelFileDescriptor(Integer.parseInt(a[1]));
                if (fd == null) {
                    return "model " + a[1] + " -> none";
                }
                // The cast holds because createInputStream returns a FileInputStream subclass.
                ZipFileUtils files = new ZipFileUtils((FileInputStream) fd.createInputStream());
                StringBuilder sb = new StringBuilder("model " + a[1] + " ->");
                // Prints each entry as name=text, in the fileMap's key order.
                for (String name : files.fileMap.keySet()) {
                    sb.append(" ").append(name).append("=").append(new String(files.fileMap.get(name), "UTF-8"));
                }
                return sb.toString();
            case "wait":
                // Moves the looper clock forward by the given milliseconds, running the tasks that
                // fall due.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(a[1])));
                return "waited " + a[1] + " ms";
            case "pause":
                // Focus is taken away after pause and before stop, the order a window system would
                // follow.
                controller.pause().get().onWindowFocusChanged(false);
                controller.stop();
                return "paused and stopped";
            case "resume":
                // Restarts and resumes, then gives focus back, as on start.
                controller.restart().resume().get().onWindowFocusChanged(true);
                return "restarted and resumed";
            case "destroy":
                // Goes through pause, focus loss and stop before destroy, so the activity passes
                // each lifecycle stage in turn.
                controller.pause().get().onWindowFocusChanged(false);
                controller.stop().destroy();
                return "destroyed";
            default:
                // Unknown verbs go to UpcallActions, with app possibly null.
                return upcalls.act(a, app);
        }
    }

    private void report() {
        upcalls.report();
        // Holds the list's lock while reading so that size and get see the same list.
        synchronized (runtime.calls) {
            for (; seenCalls < runtime.calls.size(); seenCalls++) {
                System.out.println("  runtime got: " + runtime.calls.get(seenCalls));
            }
        }
        // The offset is read from a static field on the shadow, so it is not tied to one activity
        // instance.
        float[] offset = ShadowVRActivity.viewportOffset;
        if (offset != null && !Arrays.equals(offset, seenOffset)) {
            System.out.println("  viewport offset: " + offset[0] + ", " + offset[1]);
            seenOffset = offset;
        }
        for (; seenShots < ShadowRenderBase.screenshots.size(); seenShots++) {
            System.out.println("  screenshot taken: " + ShadowRenderBase.screenshots.get(seenShots));
        }
        // Before start there is no activity whose screen can be described.
        if (controller == null) {
            return;
        }
        ExampleVRActivity app = controller.get();
        String screen = describe(app.getWindow().getDecorView().findViewById(android.R.id.content));
        if (!screen.equals(seenScreen)) {
            System.out.println("  screen: " + screen);
            seenScreen = screen;
        }
        // Printed after every line while the activity is finishing, not just once.
        if (app.isFinishing()) {
            System.out.println("  activity finishing");
        }
    }

    /**
     * Renders a view tree on one line. A TextView becomes its quoted text, the error layout shows
     * only its left child, a leaf or an empty group becomes its class name, and other groups list
     * their children. A content root holding a FrameLayout with a TextView "Hi" gives
     * [FrameLayout["Hi"]].
     */
    private static String describe(View v) {
        if (v instanceof TextView) {
            return "\"" + ((TextView) v).getText() + "\"";
        }
        if (v.getId() == ViewIds.error) {
            return "error_layout[" + describe(v.findViewById(ViewIds.left)) + "]";
        }
        // The content root is always expanded, even when empty, giving "[]".
        if (!(v instanceof ViewGroup) || v.getId() != android.R.id.content && ((ViewGroup) v).getChildCount() == 0) {
            return v.getClass().getSimpleName();
        }
        ViewGroup g = (ViewGroup) v;
        // The content root is shown without a class name.
        StringBuilder sb = new StringBuilder(v.getId() == android.R.id.content ? "" : g.getClass().getSimpleName());
        sb.append("[");
        for (int i = 0; i < g.getChildCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(describe(g.getChildAt(i)));
        }
        return sb.append("]").toString();
    }
}

/*
 * Turns one script line, split into words, into a host setup step or a call up into the runtime,
 * and returns a line describing the outcome; report then prints whatever changed since its
 * previous call. act keeps one recorder across record commands. report keeps counts of the pushed
 * native messages, camera frames and broadcasts it has already printed, plus the last
 * virtual-display text. expose compares the camera frame count with the value report last saw, so
 * report is meant to run between actions.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.util.Size;

import com.htc.vr.host.NativeRuntime;
import com.htc.vr.host.OemConfigApp;
import com.htc.vr.host.PluginApp;
import com.htc.vr.host.ShadowCameraSession;
import com.htc.vr.host.ShadowVRActivity;
import com.htc.vr.host.ShadowVRCameraService;
import com.htc.vr.host.ShadowVRDispVsync;
import com.htc.vr.host.ShadowVRPlatform;
import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivity;
import com.htc.vr.sdk.VRMiracastConnector;
import com.htc.vr.sdk.tools.VrRecordAgent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * VRActivityExample's actions for what the native runtime calls up into (through the native stand-in) and the
 * hosts around it. Before start: oem KEY VALUE (OEM config app answers) | svr (native reports the SVR platform) |
 * display NAME (a presentation display plugged in) | plugin PKG (a plugin app installed) | camera W H... (a back
 * camera with these sizes). Then: connect (runtime socket) | launch PKG | shutdown PKG (plugin sockets) |
 * native METHOD ARGS (platform up-call: triggerClientReady, triggerClientPause, onButtonEvent ...) | render METHOD
 * ARGS (RenderBase service: sendMessage, getSystemServiceFromUiThread, getFont, getArguments) | surfaces W H (the
 * window system sizes every surface of the activity and the latest presentation) | quit (native loop ends) |
 * cam METHOD ARGS (camera service up-call: getFrameWidth, startCamera W H HANDLE ...) | expose (the sensor takes a
 * picture) | vsync | mirrorcb (register a mirror-setting callback) | record start TYPE|pause|resume|stop.
 */
class UpcallActions {
    /**
     * Filled by the oem command before start; its config map holds the answers the OEM config app
     * gives.
     */
    final OemConfigApp oem = new OemConfigApp();
    /**
     * Created and prepared on the first record command, dropped again by the stop branch, so a
     * later record prepares a fresh agent.
     */
    private VrRecordAgent recorder;
    /**
     * Index of the next pushed native message to print; report advances it so no message is
     * printed twice.
     */
    private int seenPushed = 0;
    /**
     * Last printed display text; starting at {} means a first report with no displays prints
     * nothing.
     */
    private String seenDisplays = "{}";
    /**
     * Camera frame count at the last report; expose waits for the count to move away from it.
     */
    private int seenFrames = 0;
    /**
     * Index of the next broadcast intent to print, advanced like seenPushed.
     */
    private int seenBroadcasts = 0;

    String act(String[] a, final Activity app) throws Exception {
        // The words after the action and its method; Math.min keeps the start within bounds, so
        // quit gives an empty array and native onButtonEvent 200 17 gives 200 and 17.
        Object[] args = Arrays.copyOfRange(a, Math.min(2, a.length), a.length);
        // Cases index a[1] and a[2] directly, so a line missing a word throws
        // ArrayIndexOutOfBoundsException out of act.
        switch (a[0]) {
            case "oem":
                oem.config.put(a[1], a[2]);
                return "OEM config " + a[1] + " = " + a[2];
            case "svr":
                ShadowVRActivity.svr = true;
                return "native supports SVR";
            case "display":
                return "display " + a[1] + " plugged in, id " + NativeRuntime.plugDisplay(a[1]);
            case "plugin":
                PluginApp.install(RuntimeEnvironment.getApplication(), a[1]);
                return "plugin app " + a[1] + " installed";
            case "camera":
                StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
                // Words after camera are read as width and height pairs: camera 640 480 1280 720
                // adds two sizes, and a trailing odd word is ignored.
                for (int i = 1; i + 1 < a.length; i += 2) {
                    map.addOutputSize(ImageFormat.YUV_420_888, new Size(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1])));
                }
                CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
                shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
                shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
                // The characteristics are registered as camera id 0, back-facing, with the sizes
                // above in YUV_420_888.
                shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE))
                        .addCamera("0", c);
                return "back camera added";
            case "connect":
                int fd = NativeRuntime.makeConnection();
                // A negative fd means no connection was made, so nothing is read from it.
                return "runtime socket fd " + fd + (fd < 0 ? "" : ": \"" + NativeRuntime.read(fd) + "\"");
            case "launch":
                int plugin = NativeRuntime.launchServer(a[1]);
                // The count covers every binding made so far, not only this launch.
                int bound = shadowOf(app.getApplication()).getBoundServiceConnections().size();
                return "plugin socket fd " + plugin + (plugin < 0 ? "" : ": \"" + NativeRuntime.read(plugin) + "\"")
                        + ", bindings made " + bound;
            case "shutdown":
                NativeRuntime.shutdownServer(a[1]);
                // Likewise cumulative: every released binding so far.
                return "bindings released " + shadowOf(app.getApplication()).getUnboundServiceConnections().size();
            case "native":
                return a[1] + " -> " + NativeRuntime.platform(a[1], args);
            case "render":
                Object value = NativeRuntime.renderBase(a[1], args);
                // Object arrays are printed element by element; concatenating one directly would
                // only print its type and hash.
                return a[1] + " -> " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            case "surfaces":
                int w = Integer.parseInt(a[1]);
                int h = Integer.parseInt(a[2]);
                int n = NativeRuntime.surfaces(app.getWindow().getDecorView(), w, h);
                Dialog shown = ShadowDialog.getLatestDialog();
                // A dialog counts only while showing; its surfaces are added to those of the
                // activity window.
                if (shown != null && shown.isShowing()) {
                    n += NativeRuntime.surfaces(shown.getWindow().getDecorView(), w, h);
                }
                // The private static field is read by reflection; a null or finished thread
                // reports not running.
                Thread vr = org.robolectric.util.ReflectionHelpers.getStaticField(RenderBase.class, "mVRThread");
                return n + " surfaces sized, VR thread " + (vr != null && vr.isAlive() ? "running" : "not running");
            case "quit":
                // The thread is fetched before nativeQuit, and join waits at most one second
                // before the line is returned.
                Thread loop = org.robolectric.util.ReflectionHelpers.getStaticField(RenderBase.class, "mVRThread");
                RenderBase.nativeQuit();
                if (loop != null) {
                    loop.join(1000);
                }
                return "native main loop ended";
            case "cam":
                Object got = NativeRuntime.camera(a[1], args);
                // float arrays from camera calls are printed element by element.
                return a[1] + " -> " + (got instanceof float[] ? Arrays.toString((float[]) got) : got);
            case "expose":
                int targets = 0;
                // Polls up to 100 times, 10 ms apart, until expose reports a target; the
                // assignment in the condition keeps the last count.
                for (int i = 0; i < 100 && (targets = ShadowCameraSession.expose()) == 0; i++) {
                    Thread.sleep(10); // the capture session starts on the camera's thread
                }
                // With a target, waits up to about another second for the frame count to differ
                // from the one report last printed.
                for (int i = 0; i < 100 && ShadowVRCameraService.frames == seenFrames && targets > 0; i++) {
                    Thread.sleep(10);
                }
                return "sensor exposed " + targets + " stream(s)";
            case "vsync":
                return "vsync frames " + ShadowVRDispVsync.lastCount + " at " + ShadowVRDispVsync.refreshRate
                        + " Hz, cycle time " + NativeRuntime.vsyncCycleTime() + " ms";
            case "mirrorcb":
                ((VRActivity) app).registerMirrorScreenSettingCallback(new VRMiracastConnector.Callback() {
                    @Override
                    public void onMirrorScreenSettingChanged(int mode) {
                        // Indented like report's lines, since it prints whenever the runtime calls
                        // back.
                        System.out.println("  mirror setting: " + mode);
                    }
                });
                return "mirror callback registered";
            case "record":
                // prepare runs once, with this activity, before the first start, pause or resume.
                if (recorder == null) {
                    recorder = new VrRecordAgent();
                    recorder.prepare(app);
                }
                if (a[1].equals("start")) {
                    recorder.start(Integer.parseInt(a[2]));
                } else if (a[1].equals("pause")) {
                    recorder.pause();
                } else if (a[1].equals("resume")) {
                    recorder.resume();
                } else {
                    recorder.stop();
                    recorder = null;
                    // The listing of Movies on external storage comes 200 ms after stop.
                    Thread.sleep(200);
                    File[] files = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES).listFiles();
                    // listFiles returns null when the directory does not exist, which is printed
                    // as null.
                    return "recording stopped, Movies holds " + Arrays.toString(files == null ? null : names(files));
                }
                return "recording " + a[1];
            default:
                return "unknown action";
        }
    }

    private static String[] names(File[] files) {
        // Each entry is the file name followed by its length in bytes.
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName() + " (" + files[i].length() + " bytes)";
        }
        return names;
    }

    void report() {
        // Prints only the messages pushed since the last report.
        List<String> pushed = ShadowVRPlatform.pushed;
        for (; seenPushed < pushed.size(); seenPushed++) {
            System.out.println("  native got " + pushed.get(seenPushed));
        }
        String displays = ShadowVRPlatform.virtualDisplays.toString();
        // Prints when the display text differs from the last text printed.
        if (!displays.equals(seenDisplays)) {
            System.out.println("  virtual displays (id=mirror type): " + displays);
            seenDisplays = displays;
        }
        if (ShadowVRCameraService.frames != seenFrames) {
            seenFrames = ShadowVRCameraService.frames;
            System.out.println("  camera frames " + seenFrames + ", latest " + ShadowVRCameraService.lastFrame);
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Prints the action and extras of each broadcast sent since the last report.
        for (; seenBroadcasts < sent.size(); seenBroadcasts++) {
            System.out.println("  broadcast " + sent.get(seenBroadcasts).getAction() + " "
                    + sent.get(seenBroadcasts).getExtras());
        }
    }
}

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.caliber.NoloClientLib;
import com.caliber.Nolo_ControllerStates;
import com.caliber.Nolo_Pose;
import com.caliber.Nolo_Quaternion;
import com.caliber.Nolo_Vector2;
import com.caliber.Nolo_Vector3;
import com.finchtechnologies.android.Finch;
import com.finchtechnologies.android.definition.Chirality;
import com.finchtechnologies.android.definition.ControllerElement;
import com.finchtechnologies.android.definition.NodeType;
import com.finchtechnologies.android.definition.Quaternion;
import com.finchtechnologies.android.definition.Vector3;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.htc.vr.core.server.VRRuntime;
import com.obravio.vridge.MainActivity;
import com.obravio.vridge.StatusOverlay;
import com.obravio.vridge.state.ConnectionState;

import org.elreren.GVRViewManager;
import org.elreren.openvr.ControllerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.EnumSet;

import vridge.host.PcStreamer;
import vridge.host.RealtimeSystemClock;
import vridge.host.StandInDecoder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the PC stand-in and the streaming client (MainActivity) under Robolectric, points the client's pc_host and
 * pc_port at the stand-in, runs the script -Dscript (default examples/streaming.script) and prints the app's log.
 * Besides the PC's actions the script takes app actions: app pause, app resume, app key CODE (a KeyEvent code),
 * app destroy; and the devices' actions: nolo hmd|left|right X Y Z [BUTTONS|lost], finch on|off|left DEG|right DEG,
 * arcore install [APK_VERSION]|grant|pose X Y Z [lost], camera feature|add. Haptic pulses that reach the controller manager and
 * dialogs are printed. -Dtrial.seconds sets the PC's trial length (default 600).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealtimeSystemClock.class)
public class StreamingClientLauncher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        RealtimeSystemClock.start();
        StandInDecoder.register(System.out);
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                System.out.println("audio: played " + data.length + " bytes at " + format.getSampleRate() + " Hz");
            }
        });
        final PcStreamer pc = new PcStreamer(0, Integer.getInteger("trial.seconds", 600), System.out);
        Context app = RuntimeEnvironment.getApplication();
        new VRRuntime().install(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pc_host", "127.0.0.1").putInt("pc_port", pc.getPort()).commit();

        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        pc.addAction("app", new PcStreamer.Action() {
            @Override
            public void run(String[] args) {
                if (args[0].equals("pause"))
                    controller.pause();
                else if (args[0].equals("resume"))
                    controller.resume();
                else if (args[0].equals("key"))
                    controller.get().onKeyDown(Integer.parseInt(args[1]), new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(args[1])));
                else if (args[0].equals("destroy"))
                    controller.pause().stop().destroy();
                idle(controller.get());
            }
        });
        ((GVRViewManager) controller.get().getGVRContext()).controllerManager = new ControllerManager() {
            @Override
            public synchronized void sendHapticPulse(int controllerId, int duration, int strength) {
                System.out.println("controller manager: haptic pulse for controller " + controllerId + ", " + duration + " us");
                super.sendHapticPulse(controllerId, duration, strength);
            }
        };
        addDeviceActions(pc, controller);
        // Waits keep the main thread's queue running.
        pc.setIdle(new Runnable() {
            @Override
            public void run() {
                idle(controller.get());
            }
        });
        try {
            pc.runScript(System.getProperty("script", "examples/streaming.script"));
            System.out.println("app finishing: " + controller.get().isFinishing());
        } finally {
            pc.close();
            RealtimeSystemClock.stop();
        }
    }

    /**
     * The Nolo, Finch and ARCore stand-ins and the camera, set as a user would: devices placed and pressed, armbands
     * switched on, ARCore installed, the camera permission granted.
     */
    private static void addDeviceActions(PcStreamer pc, final ActivityController<MainActivity> controller) {
        // nolo hmd X Y Z [lost]; nolo left|right X Y Z [BUTTONS]: 1 touchpad, 2 trigger, 4 menu, 8 system, 16 grip.
        pc.addAction("nolo", new PcStreamer.Action() {
            @Override
            public void run(String[] args) {
                int device = args[0].equals("hmd") ? NoloClientLib.HMD : args[0].equals("left") ? NoloClientLib.LEFT_CONTROLLER : NoloClientLib.RIGHT_CONTROLLER;
                Nolo_Vector3 position = new Nolo_Vector3(Float.parseFloat(args[1]), Float.parseFloat(args[2]), Float.parseFloat(args[3]));
                boolean lost = args.length > 4 && args[4].equals("lost");
                Nolo_ControllerStates states = device == NoloClientLib.HMD ? null
                        : new Nolo_ControllerStates(args.length > 4 ? Integer.parseInt(args[4]) : 0, 0, new Nolo_Vector2(0, 0));
                NoloClientLib.setDevice(device, new Nolo_Pose(position, new Nolo_Quaternion(0, 0, 0, 1), !lost), states);
            }
        });
        // finch on|off: all four Finch nodes; finch left|right DEGREES: the hand turned about y.
        pc.addAction("finch", new PcStreamer.Action() {
            @Override
            public void run(String[] args) {
                if (args.length > 1) {
                    double half = Math.toRadians(Double.parseDouble(args[1])) / 2;
                    Finch.getInstance(controller.get()).setHand(args[0].equals("left") ? Chirality.Left : Chirality.Right,
                            new Quaternion(0, (float) Math.sin(half), 0, (float) Math.cos(half)), new Vector3(0, 0, 0),
                            EnumSet.noneOf(ControllerElement.class), 0, 0);
                    return;
                }
                for (NodeType node : NodeType.values())
                    Finch.setNodePresent(node, args[0].equals("on"));
            }
        });
        // arcore install [APK_VERSION]; arcore grant (the camera permission); arcore pose X Y Z [lost].
        pc.addAction("arcore", new PcStreamer.Action() {
            @Override
            public void run(String[] args) {
                if (args[0].equals("install")) {
                    PackageInfo info = new PackageInfo();
                    info.packageName = "com.google.ar.core";
                    info.versionCode = args.length > 1 ? Integer.parseInt(args[1]) : Session.MIN_APK_VERSION;
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
                } else if (args[0].equals("grant")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
                    controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                            new int[]{PackageManager.PERMISSION_GRANTED});
                } else {
                    float[] t = {Float.parseFloat(args[1]), Float.parseFloat(args[2]), Float.parseFloat(args[3])};
                    Session.setDevicePose(new Pose(t, new float[]{0, 0, 0, 1}), args.length < 5);
                }
                idle(controller.get());
            }
        });
        // camera feature (the phone declares a camera); camera add (its back camera).
        pc.addAction("camera", new PcStreamer.Action() {
            @Override
            public void run(String[] args) {
                if (args[0].equals("feature")) {
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
                } else {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
                    ShadowCamera.addCameraInfo(0, info);
                }
            }
        });
    }

    private static ConnectionState shownState;
    private static AlertDialog lastDialog;

    /** Runs the main thread's queue and prints the overlay's state when it changes, and each new dialog. */
    private static void idle(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        StatusOverlay overlay = ReflectionHelpers.getField(activity.getSession().getListener(), "overlay");
        if (overlay != null && overlay.getState() != shownState) {
            shownState = overlay.getState();
            System.out.println("app: state " + shownState);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
    }
}

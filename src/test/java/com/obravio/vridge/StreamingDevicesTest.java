package com.obravio.vridge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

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
import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.controller.NoloController;
import com.obravio.vridge.proto.ControllerOptions;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.timewarp.frames.TimewarpSubmitter;
import com.obravio.vridge.tracking.ArCoreTracker;

import org.elreren.GVRCameraRig;
import org.elreren.GVRViewManager;
import org.elreren.openvr.ControllerManager;
import org.elreren.scene_objects.GVRCameraSceneObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import vridge.host.RealtimeSystemClock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Haptics, Nolo, Finch, ARCore, camera preview, timewarp and the HEVC notice, through MainActivity and the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealtimeSystemClock.class)
public class StreamingDevicesTest {
    private StreamingApp app;

    @After
    public void tearDown() throws Exception {
        if (app != null)
            app.close();
        // Devices 0 to 2 are the three Nolo slots the nolo helper writes to.
        for (int device = 0; device < 3; device++)
            NoloClientLib.setDevice(device, null, null);
        for (NodeType node : NodeType.values())
            Finch.setNodePresent(node, false);
    }

    private void await(String what, Callable<Boolean> condition) throws Exception {
        app.await(what, condition);
    }

    /** Waits for count lines from the client holding text, received at any time; the PC's await keeps to order. */
    private void awaitLines(final String text, final int count) throws Exception {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts across the client's whole history, unlike the PC's own await, which
                // consumes lines in order.
                int n = 0;
                for (String line : app.pc.received())
                    if (line.contains(text))
                        n++;
                return n >= count;
            }
        });
    }

    private void awaitLine(String text) throws Exception {
        awaitLines(text, 1);
    }

    /**
     * Sets a valid pose with identity rotation (0, 0, 0, 1). The headset gets no controller
     * states, so buttons applies only to controllers.
     */
    private static void nolo(int device, float x, float y, float z, int buttons) {
        NoloClientLib.setDevice(device, new Nolo_Pose(new Nolo_Vector3(x, y, z), new Nolo_Quaternion(0, 0, 0, 1), true),
                device == NoloClientLib.HMD ? null : new Nolo_ControllerStates(buttons, 0, new Nolo_Vector2(0, 0)));
    }

    @Test
    public void hapticPulseFromThePcReachesTheControllerManager() throws Exception {
        app = new StreamingApp(true, 600);
        // A copy-on-write list, so the test thread can iterate it in await while the client's
        // thread adds pulses.
        final List<String> pulses = new CopyOnWriteArrayList<String>();
        ((GVRViewManager) app.activity.getGVRContext()).controllerManager = new ControllerManager() {
            @Override
            public synchronized void sendHapticPulse(int controllerId, int duration, int strength) {
                // Only the id and duration are recorded; strength plays no part in the check.
                pulses.add(controllerId + " " + duration);
            }
        };
        // The pulse is sent only after the client has announced its haptics subscriber.
        awaitLine("api haptics subscriber");
        app.pc("pulse 501 2000");
        await("pulse", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pulses.contains("501 2000");
            }
        });
    }

    @Test
    public void noloOverridesTheHeadSendsControllersVibratesAndRecenters() throws Exception {
        app = new StreamingApp(true, 600);
        nolo(NoloClientLib.HMD, 0.1f, 1.6f, -0.2f, 0);
        // The right controller sits at (0.2, 1.2, −0.3) with buttons 2; the controller line below
        // checks how it is reported.
        nolo(NoloClientLib.RIGHT_CONTROLLER, 0.2f, 1.2f, -0.3f, 2);
        awaitLine("device settings");
        // The API link opens on connect, so the settings need a new connection.
        app.pc("settings latencyMode=Fair nolo=true haptics=true swapYZ=true");
        // The drop is held back until the client has applied Nolo, so the reconnect opens its API
        // link with Nolo on.
        await("Nolo enabled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConnectionHub.getCurrentMessage().getControllerOptions().getNoloEnabled();
            }
        });
        app.pc("drop");
        // With swapYZ, (0.2, 1.2, −0.3) is reported as (0.20 0.30 1.20): y moves to z, and the
        // negated z takes the place of y.
        awaitLine("api controller 601 hand 2 pos=(0.20 0.30 1.20) rot=[0.0, 0.0, 0.0, 1.0] pressed=8589934592");
        // The head's line shows the Nolo headset position exactly as it was set.
        awaitLine("pos=(0.10 1.60 -0.20)");
        // Before the drop the tracking's haptics listener, after it that and the Nolo controller's.
        awaitLines("api haptics subscriber", 3);
        app.pc("pulse 601 2000");
        await("vibration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NoloClientLib.getLastHapticPulse(NoloClientLib.RIGHT_CONTROLLER) == 50;
            }
        });
        // Changing the right controller's buttons from 2 to 8 must make the client send a tracking
        // reset.
        nolo(NoloClientLib.RIGHT_CONTROLLER, 0.2f, 1.2f, -0.3f, 8);
        awaitLine("tracking reset (flag 1)");
    }

    /** The Nolo pose holds for 30 s; with Nolo rotation the whole matrix, otherwise a position with no zero axis. */
    @Test
    public void noloPoseExpiresAndReplacesRotationOnlyWhenAsked() {
        // No StreamingApp here: the singleton is used directly and cleared by hand at the end.
        NoloController nolo = NoloController.getInstance();
        float[] pose = new float[16];
        // Entries 1 to 16, so every copied element can be told apart.
        for (int i = 0; i < 16; i++)
            pose[i] = i + 1;
        ReflectionHelpers.setField(nolo, "pose", pose);
        ConnectionHub.applyRemoteSettings(ServerMessage.newBuilder()
                .setControllerOptions(ControllerOptions.newBuilder().setNoloEnabled(true).setUseNoloRotation(true).build()).build());
        // 31 s old is past the 30 s limit, so getPose returns false; 29 s old is still accepted.
        ReflectionHelpers.setField(nolo, "poseTimestamp", System.currentTimeMillis() - 31000);
        assertFalse(nolo.getPose(new float[16]));
        ReflectionHelpers.setField(nolo, "poseTimestamp", System.currentTimeMillis() - 29000);
        float[] head = new float[16];
        assertTrue(nolo.getPose(head));
        // With useNoloRotation the whole matrix is copied.
        assertArrayEquals(pose, head, 0);

        ConnectionHub.applyRemoteSettings(ServerMessage.newBuilder()
                .setControllerOptions(ControllerOptions.newBuilder().setNoloEnabled(true).build()).build());
        head = new float[16];
        assertTrue(nolo.getPose(head));
        // Without Nolo rotation only the translation entries 3, 7 and 11 are copied, giving 4, 8
        // and 12, and every other entry is 0.
        assertArrayEquals(new float[]{0, 0, 0, 4, 0, 0, 0, 8, 0, 0, 0, 12, 0, 0, 0, 0}, head, 0);
        // A zero y translation makes the position unusable, so the output is all zeros even though
        // getPose still returns true.
        pose[7] = 0;
        head = new float[16];
        assertTrue(nolo.getPose(head));
        assertArrayEquals(new float[16], head, 0);
        // Cleared by hand because no StreamingApp close runs for this test.
        ReflectionHelpers.setStaticField(NoloController.class, "instance", null);
    }

    @Test
    public void finchHandsRideInTheTrackingOnceSteamVrStarts() throws Exception {
        app = new StreamingApp(true, 600);
        // Every Finch node is marked present, and the left hand is turned a quarter about y.
        for (NodeType node : NodeType.values())
            Finch.setNodePresent(node, true);
        // Hands turned a quarter about y, unlike the headset's controllers held still.
        Finch.getInstance(app.activity).setHand(Chirality.Left, new Quaternion(0, 0.7071068f, 0, 0.7071068f),
                new Vector3(0, 0, 0), EnumSet.noneOf(ControllerElement.class), 0, 0);
        awaitLine("device settings");
        app.pc("settings latencyMode=Fair controllers=true finchStartup=true finch=true finchType=Dash");
        app.pc("control NotifySteamVrStarting");
        // The Finch hands appear only after the SteamVR start notice. Both arrive in one line: 601
        // Left, then 602 Right.
        awaitLine("controller finch_dash/601 Left pressed=0 controller finch_dash/602 Right");
    }

    @Test
    public void arCoreAsksForTheCameraAndInstallThenPlacesTheHeadUntilTurnedOff() throws Exception {
        app = new StreamingApp(true, 600);
        awaitLine("device settings");
        app.pc("settings latencyMode=Fair arCore=true");
        // With no camera feature, the ARCore request ends with the not-supported notice.
        app.awaitSubtitle(app.activity.getString(com.obravio.vridgefocus.R.string.arcore_not_supported));

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Adding the camera feature, a camera and a device pose lets the next request go on to ask
        // for the camera permission.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Session.setDevicePose(new Pose(new float[]{0.5f, 1.5f, -1f}, new float[]{0, 0, 0, 1}), true);
        app.pc("settings latencyMode=Fair arCore=true");
        await("camera permission asked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app.activity).getLastRequestedPermission() != null;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 with a granted result stands for the user accepting. ARCore is not
        // installed yet, so the client then opens the store page.
        app.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        await("ARCore store page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(app.activity).getNextStartedActivity();
                return started != null && "market://details?id=com.google.ar.core".equals(started.getDataString());
            }
        });

        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        arCore.versionCode = Session.MIN_APK_VERSION;
        shadowOf(pm).installPackage(arCore);
        app.pc("settings latencyMode=Fair arCore=true");
        awaitLine("valid=true pos=(0.50 1.50 -1.00)");
        // Settings without arCore must turn tracking off and drop the ARCore session.
        app.pc("settings latencyMode=Fair");
        final ArCoreTracker tracker = ReflectionHelpers.getField(app.activity.getSession().poseTracker, "arTracker");
        await("session paused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tracker.trackingEnabled && ReflectionHelpers.getField(tracker, "session") == null;
            }
        });
    }

    /** An ARCore APK older or newer than the SDK works with asks for the update that fits. */
    @Test
    public void arCoreVersionMismatchShowsItsPopup() throws Exception {
        // Permission and the camera feature are set before the app starts, so only the version
        // check stands between the request and tracking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        app = new StreamingApp(true, 600);
        awaitLine("device settings");
        // One version below the minimum expects arcore_outdated, and one above the maximum expects
        // arcore_app_outdated. Each install replaces the previous package.
        int[] versions = {Session.MIN_APK_VERSION - 1, Session.MAX_APK_VERSION + 1};
        int[] messages = {com.obravio.vridgefocus.R.string.arcore_outdated, com.obravio.vridgefocus.R.string.arcore_app_outdated};
        for (int i = 0; i < 2; i++) {
            PackageInfo arCore = new PackageInfo();
            arCore.packageName = "com.google.ar.core";
            arCore.versionCode = versions[i];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(arCore);
            app.pc("settings latencyMode=Fair arCore=true");
            app.awaitSubtitle(app.activity.getString(messages[i]));
        }
    }

    /** The yaw between head and ARCore is taken at the first tracked pose and again only after a recenter. */
    @Test
    public void arCoreYawIsCapturedOnceAndAgainAfterRecenter() throws Exception {
        // No PC is needed, only a running pose tracker.
        app = new StreamingApp(false, 600);
        await("tracking started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.activity.getSession().poseTracker != null;
            }
        });
        ArCoreTracker tracker = ReflectionHelpers.getField(app.activity.getSession().poseTracker, "arTracker");
        ReflectionHelpers.setField(tracker, "pose", new Pose(new float[3], new float[]{0, 0, 0, 1}));
        // An identity ARCore pose with translation (1, 0, 0) makes the yaw the only thing that
        // changes the result.
        ReflectionHelpers.setField(tracker, "translation", new float[]{1, 0, 0});
        ReflectionHelpers.setField(tracker, "poseValid", true);
        // Row-major heads: turned a quarter left about y, and straight.
        float[] turned = {0, 0, 1, 0, 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1};
        float[] straight = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        float[] head = turned.clone();
        // The yaw is captured from the turned head. Rotating (1, 0, 0) by it puts 0 in head[3] and
        // −1 in head[11].
        tracker.applyHeadPose(head);
        assertEquals(0, head[3], 1e-5f);
        assertEquals(-1, head[11], 1e-5f);
        head = straight.clone();
        // The straight head still gives −1 in head[11], because the yaw from the first call is
        // kept.
        tracker.applyHeadPose(head);
        assertEquals(-1, head[11], 1e-5f);
        app.activity.getSession().poseTracker.recenter();
        // After the recenter the yaw is captured again from this head, so (1, 0, 0) lands as
        // head[3] = 1 and head[11] = 0.
        tracker.applyHeadPose(head);
        assertEquals(1, head[3], 1e-5f);
        assertEquals(0, head[11], 1e-5f);
    }

    @Test
    public void cameraPreviewTogglesOnTheRigIsRefusedWithArCoreAndReportsNoCamera() throws Exception {
        app = new StreamingApp(true, 600);
        awaitLine("device settings");
        // The camera feature is present but no camera is registered, so the first toggle ends in
        // an error dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        app.pc("control ToggleCameraPreview");
        await("camera error dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        app.pc("control ToggleCameraPreview");
        await("preview shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.scene.cameraPreview != null && app.scene.cameraPreview.getParent() != null;
            }
        });
        GVRCameraSceneObject preview = app.scene.cameraPreview;
        assertTrue(preview.isEnabled() && preview.getParent() instanceof GVRCameraRig);
        // The preview hangs from the camera rig, 3 units in front of it.
        assertEquals(-3, preview.getTransform().getPositionZ(), 0);
        // A second toggle only disables the preview; the object stays in place.
        app.pc("control ToggleCameraPreview");
        await("preview hidden", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.scene.cameraPreview.isEnabled();
            }
        });

        app.pc("control ToggleCameraPreview");
        // Turning ARCore on closes a preview that was just shown again, leaving cameraPreview
        // null.
        app.pc("settings latencyMode=Fair arCore=true");
        await("preview closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.scene.cameraPreview == null;
            }
        });
        // While ARCore is on, the toggle is refused: after 300 ms there is still no preview.
        app.pc("control ToggleCameraPreview");
        app.pc("wait 300");
        assertNull(app.scene.cameraPreview);
    }

    @Test
    public void timewarpGetsTheShownFramesPosesAndTheFramesWithoutVideo() throws Exception {
        app = new StreamingApp(true, 600);
        awaitLine("tracking");
        // Not started, the submitter keeps its counts instead of reporting them every 5 s.
        TimewarpSubmitter.init(app.activity);
        app.pc("video 5");
        // The decoder shows only the newest of the frames decoded together, so fewer than 5 may be shown.
        await("tracked frames, then frames without video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tracked frames show that video was shown, and a stall above 100 ms shows that
                // frames kept being submitted after the five stopped.
                return (Integer) ReflectionHelpers.getStaticField(TimewarpSubmitter.class, "tracked") > 0
                        && TimewarpSubmitter.getVideoStallMs() > 100;
            }
        });
        // Zero untracked frames means every shown frame came with a pose.
        assertEquals(0, (int) (Integer) ReflectionHelpers.getStaticField(TimewarpSubmitter.class, "untracked"));
        // The shown frames carry poses the client sent.
        assertTrue((Integer) ReflectionHelpers.getStaticField(TimewarpSubmitter.class, "poseAgeCount") > 0);
    }

    @Test
    public void hevcStreamWithoutDecoderShowsTheNoticeAndStaysOnTheDots() throws Exception {
        app = new StreamingApp(true, 600);
        awaitLine("device settings");
        // An HEVC stream with no decoder for it brings up the notice, and the client stays on the
        // dot field.
        app.pc("video hevc 3");
        app.awaitSubtitle(app.activity.getString(com.obravio.vridgefocus.R.string.no_hevc_support));
        await("dots shown again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.sceneObject(app.scene, "dotField").isEnabled();
            }
        });
    }
}

/*
 * Runs one headset-side streaming session: a network client is wired to a video decoder, an audio
 * player and a pose tracker, and each received packet is routed by channel to one of them or to
 * the control and trial handlers. The constructor sets up logging, audio, analytics and the Nolo
 * controller. startSession must run next to create the connection, decoder and tracker, which stay
 * null until then. The first video frame sets streamActive and moves the UI to BACKGROUND. A
 * stream-inactive notice, a trial end or a lost connection clears the flag and ends the analytics
 * session.
 */
package com.obravio.vridge;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obravio.vridge.Audio.AudioPlayer;
import com.obravio.vridge.Communication.ConnectionErrorListener;
import com.obravio.vridge.Communication.ConnectionListener;
import com.obravio.vridge.Communication.NetworkClient;
import com.obravio.vridge.Communication.NetworkConnection;
import com.obravio.vridge.Communication.NetworkPacket;
import com.obravio.vridge.Communication.registry.ConnectionObserver;
import com.obravio.vridge.Communication.registry.ConnectionRegistry;
import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.api.client.java.utils.APILogger;
import com.obravio.vridge.api.client.java.utils.ILog;
import com.obravio.vridge.state.ConnectionState;
import com.obravio.vridge.controller.NoloController;
import com.obravio.vridge.decoder.HevcUnsupportedException;
import com.obravio.vridge.decoder.VideoDecoder;
import com.obravio.vridge.timewarp.frames.TimewarpSubmitter;
import com.obravio.vridge.proto.ControlType;
import com.obravio.vridge.proto.DisplayInfo;
import com.obravio.vridge.proto.FocusMode;
import com.obravio.vridge.proto.FovInfo;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.proto.SessionSettings;
import com.obravio.vridge.proto.TrialStatus;
import com.obravio.vridge.proto.VridgeSettings;
import com.obravio.vridge.remote.RemoteSettingsProxy;
import com.obravio.vridge.util.ExceptionHandler;
import com.obravio.vridge.util.Log2;
import com.obravio.vridge.util.MessageParser;
import com.obravio.vridge.util.analytics.Analytics;
import com.obravio.vridge.tracking.TrackingController;
import com.obravio.vridgefocus.R;

import java.net.InetAddress;

public class VridgeSession implements ConnectionListener, ConnectionErrorListener, FrameListener {
    /**
     * Set by the first video packet and cleared by setConnectedState or onConnectionLost. It keeps
     * the state change and Analytics.endSession from repeating.
     */
    boolean streamActive = false;
    ActivityCallbacks listener;
    AudioPlayer audioPlayer;
    NetworkConnection connection;
    TrackingController poseTracker;
    VideoDecoder videoDecoder;
    private MainActivity activity;

    public VridgeSession(ActivityCallbacks listener, MainActivity activity) {
        this.listener = listener;
        this.activity = activity;
        this.activity.getGVRContext().setRemoteSettingsProxy(new RemoteSettingsProxy());
        this.listener.attachSession(this);
        // Static and public, so other classes see it; nothing in this class clears it.
        streamReady = true;

        // Forwards API client errors to the debug log, prefixed with "API: ".
        APILogger.AddLogListener(new ILog() {
            @Override
            public void error(String message) {
                Log2.debug("API: " + message);
            }
        });

        this.audioPlayer = new AudioPlayer();

        Analytics.init(this.activity.getApplicationContext(), false);

        // The Nolo controller singleton is started with this session as listener and then
        // initialised; startSession later hands the same singleton to the connection.
        NoloController.getInstance().start(this.activity.getApplication().getApplicationContext(), this);
        NoloController.getInstance().init();

    }


    public  static boolean streamReady = false;
    /**
     * Holds the settings built by the most recent startSession call and is null before the first
     * one.
     */
    public static VridgeSettings streamSettings;

    /**
     * fov must hold at least four values, in the order left, right, top, bottom. The refresh rate
     * becomes 60 when the display reports below 10. It is then rounded and snapped to 60 when
     * within 1 of it: 59.94 rounds to 60, 61.2 rounds to 61 and snaps to 60, and 72.0 stays 72.
     */
    public static VridgeSettings buildSettings(boolean supportReprojection, float[] fov) {
        Display d = ((WindowManager) VRidgeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float rate = d.getRefreshRate();
        if (rate < 10) rate = 60;
        rate = Math.round(rate);
        if (Math.abs(rate - 60) <= 1) {
            rate = 60;
        }

        // Width and height are the default display's pixel size at call time.
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        // The focus mode is always Focus, and the app version name and code are fixed literals.
        FocusMode mode = FocusMode.Focus;

        VridgeSettings.Builder builder = VridgeSettings.newBuilder();
        builder.setRefreshRate((int) rate).
                setSdkVersion(android.os.Build.VERSION.SDK_INT).
                setDeviceModel(android.os.Build.MODEL).
                setSupportsReprojection(supportReprojection).
                setFocusMode(mode).
                setAppVersion("2.6.2").
                setAppVersionCode(20602);

        DisplayInfo.Builder diBuilder = DisplayInfo.newBuilder();
        diBuilder.setWidth(metrics.widthPixels).setHeight(metrics.heightPixels);

        builder.setDisplay(diBuilder);

        FovInfo.Builder fb = FovInfo.newBuilder();
        fb.setLeft(fov[0]).
                setRight(fov[1]).
                setTop(fov[2]).
                setBottom(fov[3]);
        builder.setFov(fb);


        return builder.build();
    }

    /**
     * Logs the reason, waits 500 ms, then kills its own process, so control does not come back to
     * the caller.
     */
    public static void stopVridge(String msg) {
        Log2.warn("Stopping vridge: " + msg);
        SystemClock.sleep(500);
        Process.killProcess(Process.myPid());
    }

    @Override
    public void startSession() {

        // Only the FOV for index 0 is sent, and reprojection support is taken from the GVR
        // context.
        float[] fov = this.activity.getFov(0);

        streamSettings = buildSettings(this.activity.getGVRContext().getSupportsReprojection(), fov);

        connection = new NetworkClient();
        connection.addConnectionListener(this);
        connection.addErrorListener(this);
        connection.setController(NoloController.getInstance());

        // Decoder errors are printed. An HEVC-unsupported error also shows a message and marks the
        // stream unavailable. The class is compared exactly, so a subclass of
        // HevcUnsupportedException only gets printed.
        videoDecoder = new VideoDecoder(this, new ExceptionHandler() {
            @Override
            public void handle(Exception e) {
                if (e.getClass() == HevcUnsupportedException.class) {
                    getListener().showMessage(VRidgeApplication.getInstance().getResources().getString(R.string.no_hevc_support), 30);
                    getListener().setStreamAvailable(false);
                }
                e.printStackTrace();
            }
        }, connection);

        // The tracker gets the same connection, so pose data travels over it.
        poseTracker = new TrackingController(connection);
        poseTracker.start(this.listener.getSceneContext());

        // Both registrations happen while holding the registry's monitor. The cast binds the first
        // call to the register overload that takes a ConnectionObserver; the second binds to
        // whichever overload matches NetworkConnection.
        synchronized (ConnectionRegistry.getInstance()) {
            ConnectionRegistry.getInstance().register((ConnectionObserver) this.connection);
            ConnectionRegistry.getInstance().register(this.connection);
        }

        // The UI starts at NOT_CONNECTED, and onConnected moves it to CONNECTED once the client
        // connects.
        this.listener.setConnectionState(ConnectionState.NOT_CONNECTED);

        TimewarpSubmitter.start();
    }

    public ActivityCallbacks getListener() {
        return listener;
    }

    /**
     * False before startSession, after a switch to Moonlight has nulled the connection, or while
     * the client is disconnected.
     */
    public boolean isConnected() {
        return connection != null && connection.connected;
    }

    public void toggleCameraPreview() {
        // The cast throws ClassCastException if the listener is not a VRidgeScene; the null check
        // only covers a missing listener.
        VRidgeScene scene = (VRidgeScene) this.listener;
        if (scene != null)
            scene.toggleCameraPreview();
    }

    public void onResume() {
        this.audioPlayer.start();
        // Asks the PC to stream again after onPause stopped it; -1 leaves the size to the PC.
        if (connection != null && connection.connected)
            connection.configureStream(true, -1, -1);
        // The timewarp submitter is initialised, attached and started again on every resume.
        TimewarpSubmitter.init(this.activity.getApplicationContext());
        TimewarpSubmitter.attach(this.activity.getApplicationContext());
        TimewarpSubmitter.start();
    }

    public void onPause() {
        this.audioPlayer.pause();

        // Stops the remote stream only while connected, and onResume asks for it again.
        if(connection != null && connection.connected) {
            connection.configureStream(false, -1 , -1);
        }
    }

    public void recenter() {
        if (this.listener != null) {
            this.listener.showMessage(VRidgeApplication.getInstance().getResources().getString(R.string.recentering), 1);
        }

        if (this.poseTracker != null) {
            this.poseTracker.recenter();
        }
    }

    public void shutdown() {
        // Clears the registry first, then releases the connection, decoder, tracker and audio.
        // Each is null-checked because startSession may never have run.
        ConnectionRegistry.getInstance().clear();

        if (connection != null) {
            connection.disconnect();
        }

        if (videoDecoder != null) {
            videoDecoder.release();
        }

        if (poseTracker != null) {
            poseTracker.stopTracking();
        }

        if (audioPlayer != null) {
            audioPlayer.release();
        }

    }

    @Override
    public void onSessionIdle() {

    }

    private void handleControlPacket(NetworkPacket pkt) {
        try {
            // The finally block releases the packet on every path. That includes the early return
            // for messages without details and a parse failure, which is rethrown unchecked.
            SessionSettings message = MessageParser.parse(pkt.data, pkt.dataSize, SessionSettings.parser());
            if (!message.hasDetails()) {
                return;
            }

            // Each control type is tested in turn. For the Moonlight switch, tracking stops and
            // the connection is dropped and set to null before a 100 ms pause and the activity
            // switch.
            if (message.getDetails().getType() == ControlType.SwitchFromRegularToMoonlight) {
                poseTracker.stopTracking();
                connection.disconnect();
                connection = null;
                SystemClock.sleep(100);
                this.activity.switchToMoonlight();
            }

            // Only a false value returns the UI to CONNECTED, through setConnectedState.
            if (message.getDetails().getType() == ControlType.NotifyStreamActive && !message.getDetails().getValue()) {
                setConnectedState();
            }

            if (message.getDetails().getType() == ControlType.SetRemoteSetings) {
                ServerMessage pMsg = message.getDetails().getPayload();
                if (pMsg != null) {
                    ConnectionHub.applyRemoteSettings(pMsg);
                }
            }

            if (message.getDetails().getType() == ControlType.NotifySteamVrStarting) {
                // Recalibrates the controller returned by getFinch against this activity's GVR
                // context before SteamVR takes over.
                this.poseTracker.getGvrContext().getControllerManager().getFinch().calibrate(this.activity.getGVRContext(), true);

                Log2.info("Switching to SteamVR.");
            }

            if (message.getDetails().getType() == ControlType.ToggleCameraPreview) {
                VRidgeScene scene = (VRidgeScene) this.listener;
                if (scene != null)
                    scene.toggleCameraPreview();
            }

            if (message.getDetails().getType() == ControlType.ToggleReprojectionState) {
                boolean rp = message.getDetails().getValue();
                Log2.info("PC reprojection: " + rp);
                // The boolean carried by the message turns timewarp on or off directly on the
                // activity.
                this.activity.getGVRContext().getActivity().setTimewarpEnabled(rp);
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            pkt.Release();
        }
    }

    private void handleTrialPacket(NetworkPacket pkt) {
        try {
            // Messages without timing data are ignored; the finally block still releases the
            // packet.
            SessionSettings message = MessageParser.parse(pkt.data, pkt.dataSize, SessionSettings.parser());

            if (!message.hasTimings())
                return;

            if (message.getTimings().getStatus() == TrialStatus.TrialTimeRemaining) {
                // The seconds remaining are converted to a string and inserted into the localized
                // template.
                String fmt = String.format(VRidgeApplication.getInstance().getResources().getString(R.string.vridge_trial_session_ending_soon), Integer.valueOf(message.getTimings().getSecondsRemaining()).toString());
                this.listener.showMessage(fmt, 3);
            }

            if (message.getTimings().getStatus() == TrialStatus.TrialEnded) {
                this.setConnectedState();
                String fmt = VRidgeApplication.getInstance().getResources().getString(R.string.vridge_trial_session_ended);
                this.listener.showMessage(fmt, 10);
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            pkt.Release();
        }
    }

    /**
     * Acts only while streamActive is set, so repeated stop notices, or a trial end after the
     * stream has already stopped, change nothing.
     */
    private void setConnectedState() {
        if (streamActive) {
            this.listener.setConnectionState(ConnectionState.CONNECTED);
            streamActive = false;
            Analytics.endSession();
        }
    }

    // Channels: 0 video, 1 audio, 20 control, 30 trial timing; anything else is released unhandled.
    @Override
    public void onPacketReceived(NetworkPacket packet) {
        // The first video packet after a stop sets streamActive and moves the UI to BACKGROUND
        // before the frame reaches the decoder.
        if (packet.channel == 0) {
            Log2.trace("Video frame received.");
            if (!streamActive) {
                streamActive = true;
                this.listener.setConnectionState(ConnectionState.BACKGROUND);
            }

            // Video and audio packets are passed on without being released in this method, unlike
            // unknown channels, which are released at the end.
            this.videoDecoder.enqueuePacket(packet);
            return;
        }

        if (packet.channel == 1) {
            this.audioPlayer.enqueue(packet);
            return;
        }

        if (packet.channel == 20) {
            this.handleControlPacket(packet);
            return;
        }

        if (packet.channel == 30) {
            this.handleTrialPacket(packet);
            return;
        }

        packet.Release();
    }

    @Override
    public void onTrackingReset() {
        // Null-checked because startSession may not have created the tracker yet.
        if (this.poseTracker != null) {
            this.poseTracker.stopTracking();
        }
    }

    @Override
    public void onConnectionLost() {
        // Clears streamActive so the next video frame moves the UI to BACKGROUND again, and ends
        // the analytics session whether or not a stream was active.
        Log.d("VridgeBase", "Connection Lost");
        this.listener.setConnectionState(ConnectionState.NOT_CONNECTED);
        streamActive = false;
        Analytics.endSession();
    }

    @Override
    public void onConnected(InetAddress inetAddress) {
        // Only the UI state changes here; the stream counts as active once video arrives on
        // channel 0.
        this.listener.setConnectionState(ConnectionState.CONNECTED);
    }
}

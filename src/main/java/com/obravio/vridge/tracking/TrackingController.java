/*
 * Runs the head and controller tracking loop on its own high-priority thread and sends each result
 * to the server. start must come first, because it sets gvrContext, creates the ARCore tracker and
 * loop thread, and keeps the tracking frequency in step with server messages. Each iteration reads
 * the head pose and controller states, then either uses Nolo (which may trigger a recenter) or
 * lets ARCore fill in the position. It then submits the pose to timewarp and sends it with the
 * controllers. When a connection is made, a haptic broadcast proxy is linked and its pulses are
 * forwarded to the controller manager.
 */
package com.obravio.vridge.tracking;

import android.os.SystemClock;

import com.obravio.vridge.Communication.ConnectionErrorListener;
import com.obravio.vridge.Communication.NetworkConnection;
import com.obravio.vridge.Communication.TrackingDataSender;
import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.Communication.hub.ConnectionListener;
import com.obravio.vridge.VridgeSession;
import com.obravio.vridge.api.client.java.APIClient;
import com.obravio.vridge.api.client.java.proto.HapticPulse;
import com.obravio.vridge.api.client.java.proxy.BroadcastProxy;
import com.obravio.vridge.api.client.java.proxy.IBroadcastListener;
import com.obravio.vridge.controller.NoloController;
import com.obravio.vridge.controller.SessionState;
import com.obravio.vridge.controller.devices.nolo.ControllerInput;
import com.obravio.vridge.proto.LatencyMode;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.timewarp.frames.TimewarpSubmitter;
import com.obravio.vridge.util.Log2;

import java.net.InetAddress;
import java.util.List;

import org.elreren.GVRContext;
import org.elreren.openvr.FrameworkController;

public class TrackingController implements ConnectionErrorListener, IBroadcastListener {
    /**
     * Defaults to 60 and is replaced by any tracking frequency in server stream settings. It is
     * passed to readPose but does not set the loop's pacing.
     */
    private float trackingFrequency = 60.0f;
    private Thread trackingThread;
    private GVRContext gvrContext;
    private PoseProvider poseProvider;
    private TrackingDataSender controllerSender;

    private ArCoreTracker arTracker;
    private ConnectionListener frequencyListener;

    public TrackingController(NetworkConnection connection) {

        poseProvider = new PoseProvider();
        controllerSender = new TrackingDataSender(connection);
        connection.addErrorListener(this);
    }

    /**
     * The pose array uses the row-major head layout with translation at indices 3, 7 and 11.
     * ARCore fills those slots only when it is enabled and Nolo gave no valid pose.
     */
    private synchronized void updateTracking() {
        // Get current pose data
        float[] pose = poseProvider.readPose(gvrContext, trackingFrequency);

        // Get controller states
        List<FrameworkController> controllers = gvrContext.getControllerManager().getControllers(gvrContext, pose);

        boolean noloValid = NoloController.getInstance().getPose(pose);
        if(noloValid) {
            recenterIfNeeded();
        }

        // Apply the ARCore position when there is no Nolo pose
        if(arTracker.trackingEnabled && !noloValid) {
            arTracker.applyHeadPose(pose);
        }

        // A pose whose translation is all zero, as when neither Nolo nor ARCore supplied one, is
        // sent as having no position.
        boolean hasPosition = pose[3] != 0 || pose[7] != 0 || pose[11] != 0;
        TimewarpSubmitter.submitPose(pose);

        if(controllerSender != null) controllerSender.sendTrackingData(pose, hasPosition, controllers);
    }

    /**
     * Recenters when the primary controller's recenter button reports pressed. The secondary
     * controller is checked only if the primary is not pressed, and the method returns when
     * neither is.
     */
    private void recenterIfNeeded() {
        SessionState session = NoloController.getInstance().sessionState;
        if(session == null) return;

        ControllerInput primary = session.primaryController;
        if(primary != null && primary.recenterButton.isPressed(true)) {

        }else{
            ControllerInput secondary = session.secondaryController;
            if(secondary != null && secondary.recenterButton.isPressed(true)) {

            }else{

                return;
            }
        }
        recenter();
    }

    /**
     * Recapturing the ARCore yaw and sending a tracking reset together make both the local offset
     * and the server side start again from the current pose.
     */
    public void recenter() {
        Log2.trace("Recentering");
        if(arTracker != null) arTracker.resetYawCapture();
        if(controllerSender != null) controllerSender.sendTrackingReset();
    }

    public void stopTracking() {
        // TrackingLoop checks Thread.interrupted() on each iteration and removes the hub listeners
        // when it exits. The haptic pulses stop with the tracking.
        trackingThread.interrupt();
        if(hapticProxy != null) hapticProxy.disconnect();
    }

    private class TrackingLoop implements Runnable, ConnectionListener {
        /**
         * In fair mode the loop sleeps out the rest of each frame; otherwise it spins with yields
         * for lower latency.
         */
        private boolean fairMode = true;
        private long lastFrameTime = 0L;

        @Override
        public void onMessage(ServerMessage message) {
            updateFairMode();
        }

        /**
         * When fair is the default, every latency mode except Aggressive counts as fair; otherwise
         * only Fair does. A mode that is neither counts as fair in the first case and not in the
         * second.
         */
        private void updateFairMode() {
            LatencyMode latencyMode = ConnectionHub.getCurrentMessage().getStreamSettings().getLatencyMode();
            if(VridgeSession.streamSettings.isFairByDefault()) {
                fairMode = latencyMode != LatencyMode.Aggressive;
            }else{
                fairMode = latencyMode == LatencyMode.Fair;
            }

            Log2.notice("Fair tracking: "+fairMode);
        }

        @Override
        public void run() {
            updateFairMode();
            ConnectionHub.addListener(this);

            // While the activity is finishing, updates are skipped but the loop keeps waiting. It
            // exits once the activity is destroyed or the thread is interrupted.
            while(!Thread.interrupted()) {
                if(!gvrContext.getActivity().isFinishing()) updateTracking();
                if(gvrContext.getActivity().isDestroyed()) break;
                if(fairMode) {
                    // Each frame spans at least 7 ms counted from the end of the previous frame,
                    // so the loop runs at most about 142 times a second. Example: lastFrameTime
                    // 1000 and an update finishing at 1004 give a 3 ms sleep.
                    long waitTime = (lastFrameTime + 7) - System.currentTimeMillis();
                    if (waitTime > 0) SystemClock.sleep(waitTime);
                }else{
                    while (lastFrameTime + 7 > System.currentTimeMillis()) Thread.yield(); // Busy-wait with yield for lowest latency
                }

                lastFrameTime = System.currentTimeMillis();
            }

            // The frequency listener is removed here as well, so stopping the loop also stops
            // frequency updates.
            ConnectionHub.removeListener(this);
            ConnectionHub.removeListener(frequencyListener);
        }
    }

    public GVRContext getGvrContext() {
        return gvrContext;
    }

    public void start(GVRContext gvrContext) {
        this.gvrContext = gvrContext;

        arTracker = new ArCoreTracker(gvrContext);

        trackingThread = new Thread(new TrackingLoop());

        ServerMessage serverMessage = ConnectionHub.getLastMessage();
        // An initial frequency is taken from the last message, because the listener below only
        // sees later ones.
        if(serverMessage != null && serverMessage.hasStreamSettings() && serverMessage.getStreamSettings().hasTrackingFrequency()) this.trackingFrequency = serverMessage.getStreamSettings().getTrackingFrequency();

        ConnectionHub.addListener(frequencyListener = new ConnectionListener() {
            @Override
            public void onMessage(ServerMessage message) {
                if(message.hasStreamSettings() && message.getStreamSettings().hasTrackingFrequency()) trackingFrequency = message.getStreamSettings().getTrackingFrequency();
            }
        });

        // NORM_PRIORITY + 3 gives this thread priority 8.
        trackingThread.setPriority(Thread.NORM_PRIORITY + 3);
        trackingThread.setName("VRidge-Tracking");
        trackingThread.start();
    }

    @Override
    public void onConnectionLost() {

    }

    BroadcastProxy hapticProxy;

    /**
     * Builds an API client for the connected host and disconnects any earlier proxy before taking
     * proxy 2. It then registers this object for pulses and starts polling; exceptions are logged
     * and not rethrown.
     */
    @Override
    public void connect(InetAddress address) {
        APIClient client = new APIClient(address.getHostAddress(), "VRidge-HapticListener");
        try {
            Log2.info("Haptic feedback linked.");
            if(hapticProxy != null) hapticProxy.disconnect();

            hapticProxy = (BroadcastProxy)client.getProxy(2);
            hapticProxy.addListener(this);
            hapticProxy.startPolling();
        } catch (Exception e) {
            Log2.debug("Can't connect to haptic interface.");
            e.printStackTrace();

        }
    }

    @Override
    public void onHapticPulse(HapticPulse message) {
        gvrContext.getControllerManager().sendHapticPulse(message.getControllerId(), message.getLengthUs(), message.getTimestampUs());
    }
}

/*
 * Forwards Nolo headset and controller tracking to the VRidge API and routes haptic pulses back to
 * the controllers. A background thread loops for the life of the process. When the session is
 * connected, session state exists, a controller proxy is open and Nolo is enabled, it copies the
 * headset pose matrix and sends each present controller's state about every 8 ms; otherwise it
 * rechecks once a second. The connect and disconnect callbacks open or drop the API proxies that
 * this loop reads. getPose hands the stored headset pose to callers until it is 30 seconds old.
 */
package com.obravio.vridge.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.caliber.Nolo_ControllerStates;
import com.caliber.Nolo_Vector3;
import com.obravio.vridge.Communication.ConnectionErrorListener;
import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.VridgeSession;
import com.obravio.vridge.api.client.java.APIClient;
import com.obravio.vridge.api.client.java.proto.HapticPulse;
import com.obravio.vridge.api.client.java.proxy.BroadcastProxy;
import com.obravio.vridge.api.client.java.proxy.ControllerProxy;
import com.obravio.vridge.api.client.java.proxy.IBroadcastListener;
import com.obravio.vridge.controller.devices.nolo.ControllerInput;
import com.obravio.vridge.math.MatrixUtil;
import com.obravio.vridge.stats.counters.PerformanceStats;
import com.obravio.vridge.util.Log2;
import com.obravio.vridge.util.analytics.Analytics;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Singleton that polls Nolo headset and controllers and forwards controller states over the VRidge
 * API. start must run before init, because the poll loop reads the session on its first pass.
 */
public class NoloController implements ConnectionErrorListener {
    private VridgeSession session;
    private Context context;
    private static NoloController instance = null;
    /**
     * Row of 16 floats copied from the headset. It is allocated and set to identity by init,
     * filled by capturePose on the poll thread, and read by getPose.
     */
    private float[] pose;

    /**
     * Set by connectApi and cleared by disconnectProxies or by a failed connect; while it is null,
     * isReady is false and the poll loop stays idle.
     */
    private ControllerProxy controllerProxy;
    private BroadcastProxy broadcastProxy;

    private boolean started = false;

    /**
     * Wall-clock milliseconds of the last capture. The starting value 0 makes getPose return false
     * until a first capture, because 0 + 30000 is far below the current time.
     */
    private long poseTimestamp = 0;

    public SessionState sessionState;

    /**
     * The loop has no exit, so this thread runs until the process ends once init has started it.
     */
    private final Thread pollThread = new Thread(new Runnable() {
        @Override
        public void run() {
            //noinspection InfiniteLoopStatement
            while (true) {
                if (!isReady()) {
                    SystemClock.sleep(1000);
                    continue;
                }
                updateControllers();
                // Pausing 8 ms between passes limits sending to at most about 125 rounds a second,
                // fewer once the send time is added.
                SystemClock.sleep(8);
            }
        }
    });

    private void updateControllers() {
        // The pose is refreshed only while the headset tracks, so after tracking is lost the last
        // pose stays in place and ages toward getPose's 30 second limit.
        if (sessionState.headset != null && sessionState.headset.isTracking()) {
            capturePose();
            if(Analytics.sensorState != null)
                Analytics.sensorState.headsetTracked = true;
        }
        // Each controller is sent on its own, so a missing primary controller does not stop the
        // secondary one from being sent.
        if (sessionState.primaryController != null)
            sendState(sessionState.primaryController);
        if (sessionState.secondaryController != null)
            sendState(sessionState.secondaryController);
    }

    private void capturePose() {
        // Returning here leaves both the matrix and its timestamp unchanged.
        if(sessionState.headset.getPose() == null)
            return;

        System.arraycopy(sessionState.headset.getPoseMatrix(), 0, pose, 0, 16);

        poseTimestamp = System.currentTimeMillis();
    }

    private boolean isReady() {
        // If no ConnectionHub exists, Nolo counts as enabled; otherwise its settings flag decides.
        return session.isConnected() && sessionState != null && controllerProxy != null && (ConnectionHub.getInstance() == null || ConnectionHub.getInstance().getSettings().isNoloEnabled());
    }

    /**
     * Each proxy is nulled after disconnecting, so isReady turns false and sendState returns at
     * once.
     */
    private void disconnectProxies() {
        if (controllerProxy != null) {
            controllerProxy.disconnect();
            controllerProxy = null;
        }
        if (broadcastProxy != null) {
            broadcastProxy.disconnect();
            broadcastProxy = null;
        }
    }

    private NoloController() { // singleton

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NoloController getInstance() {
        if (instance == null)
            instance = new NoloController();
        return instance;
    }

    public void start(final Context context, VridgeSession session) {
        // Only the first call takes effect, so the context and session are set once and later
        // arguments are ignored.
        if (started)
            return;
        started = true;
        this.context = context;
        this.session = session;
        sessionState = new SessionState();
        sessionState.init(context);
    }

    public void init() {
        // Each call starts from a fresh identity matrix and replaces any pose captured earlier.
        pose = new float[16];
        MatrixUtil.setIdentity(pose, 0);

        // The thread is started only when it is not already running.
        if (!pollThread.isAlive())
            pollThread.start();
    }

    private void connectApi(InetAddress host) {
        try {
            if (ConnectionHub.getInstance() == null || ConnectionHub.getInstance().getSettings() == null || !ConnectionHub.getInstance().getSettings().isNoloEnabled()) {
                Log2.info("Nolo not enabled, aborting API connection.");
                return;
            }

            Thread.sleep(50);
            APIClient client = new APIClient(host.getHostAddress(), "VRidge-Android");
            // A failing status request throws into the catch below, so neither proxy is opened.
            String version = client.GetStatus().toString();

            Log2.info("API available: " + version);

            // A reconnect disconnects the old proxy before the new one replaces it.
            if(controllerProxy != null)
                controllerProxy.disconnect();
            controllerProxy = (ControllerProxy) client.getProxy(1);
            controllerProxy.sendKeepAlivePing();

            Log2.info("Controller API connected.");

            // The broadcast proxy, and with it haptics, is opened only when the haptics setting is
            // on.
            if (ConnectionHub.getInstance() != null && ConnectionHub.getInstance().getSettings().isHapticsEnabled()) {
                if(broadcastProxy != null)
                    broadcastProxy.disconnect();
                broadcastProxy = (BroadcastProxy) client.getProxy(2);
                broadcastProxy.addListener(new IBroadcastListener() {
                    @Override
                    public void onHapticPulse(HapticPulse hapticPulse) {
                        // Pulses whose id matches neither controller id are ignored, as are pulses
                        // for a controller that is not present.
                        if(hapticPulse.getControllerId() == ControllerInput.PRIMARY_ID) {
                            if(sessionState.primaryController != null)
                                sessionState.primaryController.vibrate(hapticPulse.getLengthUs(), hapticPulse.getTimestampUs());
                        }
                        if(hapticPulse.getControllerId() == ControllerInput.SECONDARY_ID) {
                            if(sessionState.secondaryController != null)
                                sessionState.secondaryController.vibrate(hapticPulse.getLengthUs(), hapticPulse.getTimestampUs());
                        }
                    }
                });
                broadcastProxy.startPolling();
            }
        } catch (Exception e) {
            // Dropping the controller proxy keeps the poll loop idle until a later connect
            // succeeds.
            if(controllerProxy != null)
                controllerProxy.disconnect();
            controllerProxy = null;
            Log2.error("API Init failed.", e);
            // Toast must be shown on the main thread, so it is posted to a handler on the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                public void run() {
                    Toast.makeText(context, "Could not communicate with VRidge API properly. Try updating both PC and mobile app to the latest version.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns false without writing when Nolo is off or the hub or its settings are missing. For
     * example, a pose captured at 1000 ms is used up to 30999 ms; at 31000 the test 31000 > 31000
     * fails. With useNoloRotation all 16 floats are copied. Otherwise only indices 3, 7 and 11 are
     * written, and only when all three are non-zero, yet true is still returned. writeTo needs at
     * least 16 elements in the first case and at least 12 in the second.
     */
    public boolean getPose(float[] writeTo) {
        if (ConnectionHub.getInstance() == null || ConnectionHub.getInstance().getSettings() == null || !ConnectionHub.getInstance().getSettings().isNoloEnabled())
            return false;

        // the captured pose is only used for 30 seconds after it was taken
        boolean poseFresh = poseTimestamp + 30000 > System.currentTimeMillis();
        if (!poseFresh)
            return false;

        if (ConnectionHub.getInstance().getSettings().useNoloRotation())
            System.arraycopy(pose, 0, writeTo, 0, pose.length);
        else if (pose[3] != 0.0f && pose[7] != 0.0f && pose[11] != 0.0f) {
            writeTo[3] = pose[3];
            writeTo[7] = pose[7];
            writeTo[11] = pose[11];
        }

        return true;
    }

    @Override
    public void disconnect() {
        disconnectProxies();
    }

    @Override
    public void connect(InetAddress host) {
        connectApi(host);
    }

    private void sendState(final ControllerInput controller) {
        if(controllerProxy == null)
            return;

        try {
            Nolo_ControllerStates state = controller.getStates();

            if (state == null)
                return;

            // Touches and buttons go through the same mapping into 64-bit masks.
            long touches = ControllerInput.mapButtons(state.getTouches());
            long buttons = ControllerInput.mapButtons(state.getButtons());
            // 0x200000000L is 1L << 33, so the value is 1.0 when bit 33 of the mapped buttons is
            // set and 0.0 otherwise.
            float buttonPressed = (buttons & 0x200000000L) != 0 ? 1.0f : 0.0f;

            float[] pose = controller.getOrientation();
            Nolo_Vector3 controllerPosition = controller.getPosition();
            float[] inPosition = new float[3];

            // With swapYZ the position (x, y, z) is sent as (x, -z, y); for example, (1, 2, 3)
            // becomes (1, -3, 2). Without a hub no swap is applied.
            if (ConnectionHub.getInstance() != null && ConnectionHub.getInstance().getSettings().swapYZ()) {
                inPosition[0] = controllerPosition.getX();
                inPosition[1] = -controllerPosition.getZ();
                inPosition[2] = controllerPosition.getY();
            } else {
                inPosition[0] = controllerPosition.getX();
                inPosition[1] = controllerPosition.getY();
                inPosition[2] = controllerPosition.getZ();
            }

            // Read once and checked again, because disconnect can clear the proxy from another
            // thread during this call.
            ControllerProxy proxy = this.controllerProxy;
            if(proxy == null)
                return;

            // The orientation floats are boxed into a List<Float> for the proxy call.
            proxy.sendControllerState(
                    controller.getId(),
                    touches,
                    buttons,
                    Arrays.asList(ArrayUtils.toObject(pose)),
                    buttonPressed,
                    state.getTouchpadAxis().getX(),
                    state.getTouchpadAxis().getY(),
                    inPosition,
                    controller.getHand()
            );

            // Only sends that return normally are counted.
            PerformanceStats.controllerUpdates.tick();
        } catch (TimeoutException e) {
            // A timeout skips this update; the loop tries again on the next pass.
            Log2.warn("Nolo controller timeout");
        } catch (IllegalStateException e) {
            // Only this exact message pauses the poll thread for a second; other
            // IllegalStateExceptions end the call without logging.
            if ("Cannot send another request".equals(e.getMessage())) {
                Log2.warn("API unresponsive. Waiting");
                SystemClock.sleep(1000);
            }
        }
    }

}

// Stand-in for the Finch SDK's entry point (com.finchtechnologies.android.Finch): one tracker for the Finch armbands
// and hand controllers. Nodes switched on (setNodePresent) connect on the device manager's next attempt; each hand
// reports its rotation (turned by the last recenter), position, pressed elements and touchpad.
package com.finchtechnologies.android;

import android.content.Context;
import android.os.Environment;

import com.finchtechnologies.android.definition.BodyRotationMode;
import com.finchtechnologies.android.definition.Chirality;
import com.finchtechnologies.android.definition.ControllerElement;
import com.finchtechnologies.android.definition.ControllerType;
import com.finchtechnologies.android.definition.IOPlatform;
import com.finchtechnologies.android.definition.NodeType;
import com.finchtechnologies.android.definition.NodesState;
import com.finchtechnologies.android.definition.Quaternion;
import com.finchtechnologies.android.definition.RecenterMode;
import com.finchtechnologies.android.definition.Vector3;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.joml.Quaternionf;

public class Finch {
    private static Finch instance;
    private static final Set<NodeType> present = EnumSet.noneOf(NodeType.class);
    private static final Set<NodeType> connected = EnumSet.noneOf(NodeType.class);

    private ControllerType controllerType = ControllerType.Unknown;
    private BodyRotationMode bodyRotationMode;
    private int calibrationType;
    private boolean calibrated;
    private final Quaternionf hmdRotation = new Quaternionf();
    private final Map<Chirality, Hand> hands = new EnumMap<Chirality, Hand>(Chirality.class);

    private Finch() {
        hands.put(Chirality.Left, new Hand());
        hands.put(Chirality.Right, new Hand());
    }

    public static synchronized Finch getInstance(Context context) {
        if (instance == null) {
            instance = new Finch();
        }
        return instance;
    }

    /** Switches a node on or off, as a user would. */
    public static synchronized void setNodePresent(NodeType node, boolean on) {
        if (on) {
            present.add(node);
        } else {
            present.remove(node);
            connected.remove(node);
        }
    }

    /** Connects every node switched on; true when all four are connected. */
    static synchronized boolean connectMissingNodes() {
        connected.addAll(present);
        return connected.size() == NodeType.values().length;
    }

    public void init(ControllerType type, IOPlatform platform) {
        controllerType = type;
        DeviceManager.getInstance().startConnecting();
    }

    public ControllerType getControllerType() {
        return controllerType;
    }

    /** The SDK's axes in the app's coordinates; the stand-in already reports in the app's. */
    public void setCs(Vector3 x, Vector3 y, Vector3 z) {
    }

    public void setBodyRotationMode(BodyRotationMode mode) {
        bodyRotationMode = mode;
    }

    public NodesState getNodesState() {
        synchronized (Finch.class) {
            return new NodesState(connected);
        }
    }

    public synchronized void hmdRotationUpdate(Quaternion rotation) {
        hmdRotation.set(rotation.x, rotation.y, rotation.z, rotation.w);
    }

    public void nodeDisconnect(NodeType node) {
        synchronized (Finch.class) {
            connected.remove(node);
        }
    }

    public void exit() {
        DeviceManager.getInstance().stopConnecting();
        synchronized (Finch.class) {
            connected.clear();
            instance = null;
        }
    }

    public void setCalibrationType(int type) {
        calibrationType = type;
    }

    /** Applies the calibration stored by an earlier run; false when there is none. */
    public boolean readAndApplyCaibrations() {
        calibrated = new File(Environment.getExternalStorageDirectory(), "OCData/Unknown/adjustquaternions.txt")
                .canRead();
        return calibrated;
    }

    public void calibration() {
        calibrated = calibrationType != 0;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    /** The hand's next rotations are turned so that, held as now, it points where the headset looks. */
    public void onePoseAxisCalibration(Chirality chirality, RecenterMode mode) {
        recenter(chirality, mode);
    }

    public synchronized void recenter(Chirality chirality, RecenterMode mode) {
        Hand hand = hands.get(chirality);
        hand.offset.set(hmdRotation).mul(new Quaternionf(hand.rotation).invert());
    }

    public synchronized Quaternion getRotation(Chirality chirality) {
        Hand hand = hands.get(chirality);
        Quaternionf q = new Quaternionf(hand.offset).mul(hand.rotation);
        return new Quaternion(q.x, q.y, q.z, q.w);
    }

    /** The hand's position from the headset, in metres. */
    public synchronized Vector3 getPosition(Chirality chirality) {
        Hand hand = hands.get(chirality);
        return new Vector3(hand.position.x, hand.position.y, hand.position.z);
    }

    public synchronized boolean isPressed(Chirality chirality, ControllerElement element) {
        return hands.get(chirality).pressed.contains(element);
    }

    /** x and y from -1 to 1. */
    public synchronized float[] getTouchAxes(Chirality chirality) {
        return hands.get(chirality).touch.clone();
    }

    /** Sets what the hand's controller reports, as a user holding it would. */
    public synchronized void setHand(Chirality chirality, Quaternion rotation, Vector3 position,
            Set<ControllerElement> pressed, float touchX, float touchY) {
        Hand hand = hands.get(chirality);
        hand.rotation.set(rotation.x, rotation.y, rotation.z, rotation.w);
        hand.position = new Vector3(position.x, position.y, position.z);
        hand.pressed = pressed.isEmpty() ? EnumSet.noneOf(ControllerElement.class) : EnumSet.copyOf(pressed);
        hand.touch = new float[] { touchX, touchY };
    }

    private static class Hand {
        final Quaternionf rotation = new Quaternionf();
        final Quaternionf offset = new Quaternionf();
        Vector3 position = new Vector3(0, 0, 0);
        Set<ControllerElement> pressed = EnumSet.noneOf(ControllerElement.class);
        float[] touch = new float[2];
    }
}

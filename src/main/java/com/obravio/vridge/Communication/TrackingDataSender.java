/*
 * Turns one head pose and a list of controller states into a tracking message and sends it on the
 * tracking channel of the shared network connection. sendTrackingData filters the controllers and
 * builds one pose message for each remaining controller through buildControllerPacket. It wraps
 * those messages and the head pose in a Summary inside a SessionSettings of kind TTrackingData,
 * then serializes it. sendTrackingReset sends the same wrapper with only the reset flag set. Both
 * return the connection's connected flag after sending, not a result for this send.
 */
package com.obravio.vridge.Communication;

import com.obravio.vridge.math.PoseMatrix;
import com.obravio.vridge.proto.AnalogMessage;
import com.obravio.vridge.proto.ControllerButtonsMessage;
import com.obravio.vridge.proto.ControllerPoseMessage;
import com.obravio.vridge.proto.HandType;
import com.obravio.vridge.proto.Kind;
import com.obravio.vridge.proto.SessionSettings;
import com.obravio.vridge.proto.Summary;
import com.obravio.vridge.proto.TrackingSpace;

import java.util.ArrayList;
import java.util.List;

import org.elreren.openvr.FrameworkController;
import org.elreren.openvr.PoseState;

public class TrackingDataSender {
    private final NetworkConnection connection;
    /**
     * Static, so every TrackingDataSender shares one sequence; buildControllerPacket increments it
     * once per controller message.
     */
    private static int packetCounter = 0;

    public TrackingDataSender(NetworkConnection networkConnection) {
        this.connection = networkConnection;
    }

    /**
     * Returns false without sending when no connection was given. Otherwise it returns the
     * connected flag read after send, so true does not prove this message arrived. pose is copied
     * value by value, so its length sets how many pose values are sent, and an empty array sends
     * none.
     */
    public boolean sendTrackingData(float[] pose, boolean pose_valid, List<FrameworkController> controllers) {
        if (this.connection == null) return false;

        List<ControllerPoseMessage> controllerPoses = new ArrayList<ControllerPoseMessage>();

        for (FrameworkController controller : controllers) {
            // Null entries, inactive controllers and controllers without a pose state are skipped,
            // so buildControllerPacket can call getPoseState without checks.
            if (controller == null || !controller.isActive()) continue;

            if (controller.getPoseState() == null) continue;

            ControllerPoseMessage cms = TrackingDataSender.buildControllerPacket(controller);
            controllerPoses.add(cms);
        }

        Summary.Builder smb = Summary.newBuilder();
        smb.setPoseValid(pose_valid);
        for (float p : pose) {
            smb.addPose(p);
        }

        for (int i = 0; i < controllerPoses.size(); i++) {
            smb.addController(controllerPoses.get(i));
        }

        SessionSettings.Builder builder = SessionSettings.newBuilder();
        builder.setKind(Kind.TTrackingData);
        builder.setSummary(smb);

        SessionSettings s = builder.build();
        connection.send(s.toByteArray(), NetworkConnection.CHANNEL_TRACKING, 0);
        return connection.connected;
    }

    public boolean sendTrackingReset() {
        if (this.connection == null) return false;

        // The Summary carries only the reset flag, with no pose or controllers, under the same
        // TTrackingData kind as regular tracking data.
        SessionSettings.Builder mBuilder = SessionSettings.newBuilder();
        mBuilder.setKind(Kind.TTrackingData);
        Summary.Builder smb = Summary.newBuilder();
        smb.setReset(true);
        mBuilder.setSummary(smb.build());
        SessionSettings s = mBuilder.build();
        this.connection.send(s.toByteArray(), NetworkConnection.CHANNEL_TRACKING, 1);
        return this.connection.connected;
    }

    private static ControllerPoseMessage buildControllerPacket(FrameworkController c) {
        ControllerPoseMessage.Builder builder = ControllerPoseMessage.newBuilder();

        // Reads indices 0 to 2 of both acceleration and velocity, so each array must hold at least
        // three values.
        builder.addAcceleration(c.getPoseState().getAcceleration()[0]);
        builder.addAcceleration(c.getPoseState().getAcceleration()[1]);
        builder.addAcceleration(c.getPoseState().getAcceleration()[2]);

        builder.addVelocity(c.getPoseState().getVelocity()[0]);
        builder.addVelocity(c.getPoseState().getVelocity()[1]);
        builder.addVelocity(c.getPoseState().getVelocity()[2]);

        // The flat matrix array feeds two things: the rotation quaternion through PoseMatrix and,
        // for 6-DoF poses, the position. Elements 3, 7 and 11 are the last entry of each of the
        // first three rows when the array is read as a 4x4 laid out row by row.
        float[] pos = c.getPoseState().getPoseMatrix();
        PoseMatrix mtx = new PoseMatrix();
        mtx.set(pos);
        builder.addRotation(mtx.getX());
        builder.addRotation(mtx.getY());
        builder.addRotation(mtx.getZ());
        builder.addRotation(mtx.getW());

        // For poses that are not 6-DoF no position values are added, so only rotation is sent.
        if (c.getPoseState().isIs6DofPose()) {
            builder.addPosition(pos[3]);
            builder.addPosition(pos[7]);
            builder.addPosition(pos[11]);
        }

        builder.setTrackingSpace(TrackingSpace.IsInHeadSpace);
        builder.setName(c.getName());
        builder.setTimestamp(c.getPoseState().getTimestamp());
        // On the sendTrackingData path only active controllers reach here, so status is 0 there.
        builder.setStatus(c.isActive() ? 0 : 1);
        builder.setControllerId(c.getId());
        // Any hand value other than Left maps to Right.
        builder.setHand(c.getPoseState().getHand() == PoseState.HandType.Left ? HandType.Left : HandType.Right);

        ControllerButtonsMessage.Builder mb = ControllerButtonsMessage.newBuilder();

        AnalogMessage.Builder analog = AnalogMessage.newBuilder();
        // The touchpad fills both X and Y; trigger and grip fill only X of their analog messages.
        analog.setX(c.getButtonState().TouchpadTouchLocation[0]);
        analog.setY(c.getButtonState().TouchpadTouchLocation[1]);
        mb.setTouchpad(analog);

        analog = AnalogMessage.newBuilder();
        analog.setX(c.getButtonState().AnalogTriggerValue);
        mb.setTrigger(analog);

        analog = AnalogMessage.newBuilder();
        analog.setX(c.getButtonState().AnalogGripValue);
        mb.setGrip(analog);

        mb.setUlButtonPressed(buildButtonMask(c.getButtonState().IsTouchpadPressed,
                c.getButtonState().IsTriggerPressed,
                c.getButtonState().IsMenuPressed,
                c.getButtonState().IsSystemPressed,
                c.getButtonState().IsGripPressed,
                c.getButtonState().IsAPressed));

        // The touched mask uses the same bit layout as the pressed mask, so each argument position
        // lands on the same bit in both.
        mb.setUlButtonTouched(buildButtonMask(c.getButtonState().IsTouchpadTouched,
                c.getButtonState().IsTriggerTouched,
                c.getButtonState().IsMenuTouched,
                c.getButtonState().IsSystemTouched,
                c.getButtonState().IsGripPressed,
                c.getButtonState().IsAPressed));


        // Pre-increment, so the first button block ever sent carries 1, and two controllers in one
        // frame get consecutive numbers.
        mb.setUnPacketNum(++packetCounter);

        builder.setButtons(mb);

        return builder.build();
    }

    // Packs the button flags into a 64-bit mask, one bit per button.
    public static long buildButtonMask(boolean touchpad, boolean trigger, boolean menu, boolean system, boolean grip, boolean A) {
        // Touchpad and trigger set bits 32 and 33, the others set bits 0 to 7. For example
        // touchpad plus menu gives (1L << 32) | (1L << 1) = 4294967298, and no flags gives 0. The
        // 1L literal keeps the shifts 64-bit; an int 1 shifted by 32 would wrap back to 1.
        long mask = 0;

        if (touchpad) mask |= (1L << 32);

        if (trigger) mask |= (1L << 33);

        if (menu) mask |= (1L << (1));

        if (system) mask |= (1L << (0));

        if (grip) mask |= (1L << (2));

        if (A) mask |= (1L << (7));

        return mask;
    }
}

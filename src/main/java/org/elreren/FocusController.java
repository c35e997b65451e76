/*
 * Decodes one controller's fixed 200-byte little-endian record into a pose state and a button
 * state, both set once in the constructor. The matrix and vectors are read through a float view,
 * and the timestamp, quality and flag bytes by absolute byte offsets. update does nothing, so each
 * object is a snapshot of one record.
 */
package org.elreren;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.elreren.openvr.ControllerButtonState;
import org.elreren.openvr.FrameworkController;
import org.elreren.openvr.PoseState;

public class FocusController extends FrameworkController{

    public FocusController(GVRContext context, byte[] controllerData, int byteOffset, PoseState.HandType handType) {
        super(context);

        // Needs at least 50 floats (200 bytes) from byteOffset; for example, a 400-byte array
        // accepts offsets 0 and 200 but rejects 201.
        if(controllerData.length - byteOffset < Float.BYTES * 50) {
            throw new IllegalArgumentException("Invalid controller data array.");
        }

        // Each controller record is 50 floats (200 bytes), little-endian
        int packetSize = 50;

        ByteBuffer controllerBuffer = ByteBuffer.wrap(controllerData);
        ((Buffer) controllerBuffer).position(byteOffset);
        ((Buffer) controllerBuffer).limit(byteOffset + packetSize*Float.BYTES);
        // The slice starts at index 0, so all later offsets are relative to byteOffset; its byte
        // order is big-endian by default, which the next line overrides.
        ByteBuffer poseBuffer = controllerBuffer.slice();

        poseBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The float view takes its byte order when it is created, so the order has to be set
        // before this call.
        FloatBuffer poseFloatBuff = poseBuffer.asFloatBuffer();


        float[] transform = new float[16];
        float[] position = new float[3];
        float[] velocity = new float[3];
        float[] touchpadXY = new float[2];

        poseFloatBuff.get(transform, 0, 16);
        poseFloatBuff.get(position, 0, 3);
        ((Buffer) poseFloatBuff).position(22);
        poseFloatBuff.get(velocity, 0, 3);
        ((Buffer) poseFloatBuff).position(40);
        poseFloatBuff.get(touchpadXY, 0, 2);

        // Time point in seconds
        double timestamp = poseBuffer.getLong(128) / 1000000000.0 /* to seconds */;
        float trackingQuality = poseBuffer.getFloat(136);
        boolean receivedStateFrame =  poseBuffer.get(199) == 1;

        setPoseState(new PoseState(handType, transform, position, velocity, trackingQuality, receivedStateFrame, timestamp));

        // Each flag is one byte between 168 and 172 and counts as true only when it equals 1; byte
        // 172 is read only when the last byte marks a received state frame, otherwise null is
        // passed.
        ControllerButtonState buttonStates = new ControllerButtonState(
                null,
                poseBuffer.get(168) == 1,
                (receivedStateFrame) ? poseBuffer.get(172) == 1 : null,
                poseBuffer.get(170) == 1,
                poseBuffer.get(169) == 1,
                poseBuffer.get(171) == 1,
                touchpadXY,
                getContext().getRemoteSettingsProxy().getControllerSettings()
        );

        setButtonState(buttonStates);
    }

    @Override
    public void update() {

    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getName() {
        return "focus_3dof";
    }

    @Override
    public int getId() {
        // Id is 501 for the left hand and 502 for any other hand.
        return (getPoseState().getHand() == PoseState.HandType.Left) ? 501 : 502;
    }

    @Override
    public void sendHapticPulse(int controllerId, int lengthMicroseconds) {

    }

    // Keeps bits 0-2 and moves bits 16 and 17 to bits 32 and 33
    @SuppressWarnings("unused")
    private static long remapFocusMaskToSteam(int buttonMask) {
        long remapped = 0;
        if((buttonMask & 1l) != 0) {
            remapped |= 1l;
        }

        if((buttonMask & 2l) != 0) {
            remapped |= 2l;
        }

        if((buttonMask & 4l) != 0) {
            remapped |= 4l;
        }

        if((buttonMask & (1l << 16)) != 0) {
            remapped |= (1l << 32);
        }

        if((buttonMask & (1l << 17)) != 0) {
            remapped |= (1l << 33);
        }

        return remapped;
    }

}

package com.obravio.vridge.controller;

import android.content.Context;

import com.caliber.NoloClientLib;
import com.caliber.Nolo_Pose;
import com.caliber.Nolo_Quaternion;
import com.caliber.Nolo_Vector3;
import com.obravio.vridge.controller.devices.nolo.ControllerInput;

/**
 * The Nolo devices: the headset marker and the two controllers (primary right, secondary left).
 * They stay null when the Nolo service cannot be opened.
 */
public class SessionState {
    public Headset headset;
    public ControllerInput primaryController;
    public ControllerInput secondaryController;

    public void init(Context context) {
        if (!NoloClientLib.open(context))
            return;
        headset = new Headset();
        primaryController = new ControllerInput(ControllerInput.PRIMARY_ID, NoloClientLib.RIGHT_CONTROLLER);
        secondaryController = new ControllerInput(ControllerInput.SECONDARY_ID, NoloClientLib.LEFT_CONTROLLER);
    }

    public static class Headset {
        public Nolo_Pose getPose() {
            return NoloClientLib.getPoseByDeviceType(NoloClientLib.HMD);
        }

        public boolean isTracking() {
            Nolo_Pose pose = getPose();
            return pose != null && pose.isTracked();
        }

        /**
         * Row-major 4x4 with the translation at 3, 7 and 11; identity without a pose.
         */
        public float[] getPoseMatrix() {
            float[] m = new float[16];
            Nolo_Pose pose = getPose();
            if (pose == null) {
                m[0] = m[5] = m[10] = m[15] = 1;
                return m;
            }
            Nolo_Quaternion q = pose.getRot();
            float x = q.getX(), y = q.getY(), z = q.getZ(), w = q.getW();
            m[0] = 1 - 2 * (y * y + z * z);
            m[1] = 2 * (x * y - w * z);
            m[2] = 2 * (x * z + w * y);
            m[4] = 2 * (x * y + w * z);
            m[5] = 1 - 2 * (x * x + z * z);
            m[6] = 2 * (y * z - w * x);
            m[8] = 2 * (x * z - w * y);
            m[9] = 2 * (y * z + w * x);
            m[10] = 1 - 2 * (x * x + y * y);
            Nolo_Vector3 p = pose.getPos();
            m[3] = p.getX();
            m[7] = p.getY();
            m[11] = p.getZ();
            m[15] = 1;
            return m;
        }
    }
}

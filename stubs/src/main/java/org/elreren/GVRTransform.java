// Stand-in for the 3D engine fork's transform (org.elreren.GVRTransform): position, rotation and scale of a scene object.
package org.elreren;

import org.joml.Quaternionf;

public class GVRTransform {
    private float positionX, positionY, positionZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private final Quaternionf rotation = new Quaternionf();

    public void setPosition(float x, float y, float z) {
        positionX = x;
        positionY = y;
        positionZ = z;
    }

    public void setPositionX(float x) {
        positionX = x;
    }

    public void setPositionY(float y) {
        positionY = y;
    }

    public void setPositionZ(float z) {
        positionZ = z;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getPositionZ() {
        return positionZ;
    }

    public void setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    /** The quaternion comes in w, x, y, z order. */
    public void setRotation(float w, float x, float y, float z) {
        rotation.set(x, y, z, w);
    }

    /** Turns the object by angle degrees about the axis, after its current rotation. */
    public void rotateByAxis(float angle, float x, float y, float z) {
        rotation.premul(new Quaternionf().rotateAxis((float) Math.toRadians(angle), x, y, z));
    }

    /** The rotation in w, x, y, z order. */
    public float[] getRotation() {
        return new float[] { rotation.w, rotation.x, rotation.y, rotation.z };
    }
}

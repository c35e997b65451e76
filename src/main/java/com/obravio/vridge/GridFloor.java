package com.obravio.vridge;

import org.elreren.GVRContext;
import org.elreren.GVRSceneObject;

/**
 * A floor grid under the viewer: thin strips one metre apart in both directions, lying flat at
 * floor height.
 */
public class GridFloor {
    private static final int LINES = 17; // from -8 to 8 m
    private static final float SPACING = 1f;
    private static final float LINE_WIDTH = 0.01f;
    private static final float FLOOR_Y = -1.6f;

    public GridFloor(GVRContext context, GVRSceneObject parent) {
        float length = (LINES - 1) * SPACING;
        for (int i = 0; i < LINES; i++) {
            float offset = (i - (LINES - 1) / 2) * SPACING;

            // A quad faces +z; turned -90 degrees about x it lies flat, running along -z.
            GVRSceneObject alongZ = new GVRSceneObject(context, LINE_WIDTH, length, null);
            alongZ.getTransform().setPosition(offset, FLOOR_Y, 0);
            alongZ.getTransform().rotateByAxis(-90, 1, 0, 0);
            parent.addChildObject(alongZ);

            GVRSceneObject alongX = new GVRSceneObject(context, length, LINE_WIDTH, null);
            alongX.getTransform().setPosition(0, FLOOR_Y, offset);
            alongX.getTransform().rotateByAxis(-90, 1, 0, 0);
            parent.addChildObject(alongX);
        }
    }
}

package com.obravio.vridge;

import java.util.Random;

import org.elreren.GVRContext;
import org.elreren.GVRSceneObject;
import org.elreren.GVRTexture;

/**
 * One small sprite of the dot field. It starts at a random place around the viewer and drifts
 * at a slow random speed; leaving the box it comes back on the opposite side.
 */
public class Dot {
    private static final Random random = new Random();
    private static final float SIZE = 0.05f;
    // The box the dots live in, in metres around the viewer; the floor is at -1.6.
    private static final float HALF_WIDTH = 4f;
    private static final float BOTTOM = -1.6f;
    private static final float TOP = 2.4f;
    private static final float MAX_SPEED = 0.15f; // metres per second

    private final GVRSceneObject parent;
    private final GVRSceneObject sprite;
    private final float[] position = new float[3];
    private final float[] velocity = new float[3];

    public Dot(GVRContext context, GVRTexture texture, GVRSceneObject parent) {
        this.parent = parent;
        sprite = new GVRSceneObject(context, SIZE, SIZE, texture);
        position[0] = between(-HALF_WIDTH, HALF_WIDTH);
        position[1] = between(BOTTOM, TOP);
        position[2] = between(-HALF_WIDTH, HALF_WIDTH);
        for (int i = 0; i < 3; i++) {
            velocity[i] = between(-MAX_SPEED, MAX_SPEED);
        }
        sprite.getTransform().setPosition(position[0], position[1], position[2]);
        parent.addChildObject(sprite);
    }

    private static float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /**
     * deltaMs is in milliseconds; for example, 16 ms at 0.15 m/s moves the dot 2.4 mm.
     */
    public void update(long deltaMs) {
        float seconds = deltaMs / 1000f;
        for (int i = 0; i < 3; i++) {
            position[i] += velocity[i] * seconds;
        }
        position[0] = wrap(position[0], -HALF_WIDTH, HALF_WIDTH);
        position[1] = wrap(position[1], BOTTOM, TOP);
        position[2] = wrap(position[2], -HALF_WIDTH, HALF_WIDTH);
        sprite.getTransform().setPosition(position[0], position[1], position[2]);
    }

    private static float wrap(float value, float min, float max) {
        if (value < min) return value + (max - min);
        if (value > max) return value - (max - min);
        return value;
    }

    public void remove() {
        parent.removeChildObject(sprite);
    }
}

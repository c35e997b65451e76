// Stand-in for the 3D engine fork's animation (org.elreren.animation.GVRAnimation): a target animated over a duration in
// engine time, with an end callback.
package org.elreren.animation;

public abstract class GVRAnimation {
    protected final Object mTarget;
    protected final float mDuration;
    private float elapsed;
    private GVROnFinish onFinish;

    protected GVRAnimation(Object target, float duration) {
        mTarget = target;
        mDuration = duration;
    }

    public GVRAnimation setOnFinish(GVROnFinish onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    public GVRAnimation start(GVRAnimationEngine engine) {
        engine.start(this);
        return this;
    }

    /** ratio runs from 0 to 1 over the duration. */
    protected abstract void animate(Object target, float ratio);

    /** Advances by frameTime seconds; true once the animation has reached its end. */
    boolean onDrawFrame(float frameTime) {
        elapsed += frameTime;
        float ratio = mDuration <= 0 ? 1f : Math.min(1f, elapsed / mDuration);
        animate(mTarget, ratio);
        if (ratio < 1f) {
            return false;
        }
        if (onFinish != null) {
            onFinish.finished(this);
        }
        return true;
    }
}

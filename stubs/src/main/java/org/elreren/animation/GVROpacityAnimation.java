// Stand-in for the 3D engine fork's opacity animation (org.elreren.animation.GVROpacityAnimation): fades a scene
// object's material from its opacity at construction to the given one.
package org.elreren.animation;

import org.elreren.GVRMaterial;
import org.elreren.GVRSceneObject;

public class GVROpacityAnimation extends GVRAnimation {
    private final float initialOpacity;
    private final float deltaOpacity;

    public GVROpacityAnimation(GVRSceneObject target, float duration, float opacity) {
        super(target.getRenderData().getMaterial(), duration);
        initialOpacity = target.getRenderData().getMaterial().getOpacity();
        deltaOpacity = opacity - initialOpacity;
    }

    @Override
    protected void animate(Object target, float ratio) {
        ((GVRMaterial) target).setOpacity(initialOpacity + deltaOpacity * ratio);
    }
}

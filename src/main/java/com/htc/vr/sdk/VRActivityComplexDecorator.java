package com.htc.vr.sdk;

import android.app.Activity;

/**
 * The decorator VR and VRActivity create: the plain VRActivityDecorator with user validation off.
 */
public class VRActivityComplexDecorator extends VRActivityDecorator {

    public VRActivityComplexDecorator(Activity owner) {
        super(owner);
    }
}

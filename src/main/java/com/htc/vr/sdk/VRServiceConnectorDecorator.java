/*
 * Wraps another VRBaseServiceConnector and passes each overridden callback to it with the same
 * arguments. Every method checks the delegate for null first, so with the no-argument constructor
 * each callback is a no-op until a subclass assigns mServiceConnector. Subclasses can override
 * single callbacks to add behaviour and still forward the rest.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Bundle;

public abstract class VRServiceConnectorDecorator extends VRBaseServiceConnector {
    private final static String TAG = "VRSCD";
    protected String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    /**
     * Built once during instance initialization from the package name's value at that moment;
     * reassigning SERVICE_PACKAGE_NAME later does not change this string.
     */
    protected String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME + "." + "VROverlayServiceManager";

    /**
     * Delegate receiving every forwarded call; null means calls are dropped silently.
     */
    protected VRBaseServiceConnector mServiceConnector;
    protected ServiceConnection mConnection;
    protected Activity mOwner;

    /**
     * Leaves the delegate null; the subclass must set mServiceConnector for callbacks to reach
     * anything.
     */
    public VRServiceConnectorDecorator() {
    }

    public VRServiceConnectorDecorator(VRBaseServiceConnector delegate) {
        super();
        mServiceConnector = delegate;
    }

    @Override
    public void onButtonEvent(int id, int action) {
        if (mServiceConnector != null) {
            mServiceConnector.onButtonEvent(id, action);
        }
    }

    @Override
    public void onCreate(Activity owner, Bundle savedState) {
        // The owner is passed through only; this method does not store it in mOwner.
        if (mServiceConnector != null) {
            mServiceConnector.onCreate(owner, savedState);
        }
    }

    @Override
    public void onDefaultTriggerIdChanged(int id) {
        if (mServiceConnector != null) {
            mServiceConnector.onDefaultTriggerIdChanged(id);
        }
    }

    @Override
    public void onDestroy() {
        if (mServiceConnector != null) {
            mServiceConnector.onDestroy();
        }
    }

    @Override
    public void onHMDLostTracking(boolean hasLost) {
        if (mServiceConnector != null) {
            mServiceConnector.onHMDLostTracking(hasLost);
        }
    }

    @Override
    public void onOverlayDismiss(int overlayId) {
        if (mServiceConnector != null) {
            mServiceConnector.onOverlayDismiss(overlayId);
        }
    }

    @Override
    public void onOverlayShow(int overlayId) {
        if (mServiceConnector != null) {
            mServiceConnector.onOverlayShow(overlayId);
        }
    }

    @Override
    public void onRayEvent(int action, float distance, float intersectX, int intersectY) {
        if (mServiceConnector != null) {
            mServiceConnector.onRayEvent(action, distance, intersectX, intersectY);
        }
    }

    @Override
    public void onVRActivityPause() {
        if (mServiceConnector != null) {
            mServiceConnector.onVRActivityPause();
        }
    }

    @Override
    public void onVRActivityResume() {
        if (mServiceConnector != null) {
            mServiceConnector.onVRActivityResume();
        }
    }

    @Override
    public void onVROverlayResume() {
        if (mServiceConnector != null) {
            mServiceConnector.onVROverlayResume();
        }
    }

    @Override
    public void triggerClientReady() {
        if (mServiceConnector != null) {
            mServiceConnector.triggerClientReady();
        }
    }

    /**
     * Overload carrying a value, forwarded to the delegate's three-argument version rather than
     * the two-argument one.
     */
    @Override
    public void onButtonEvent(int id, int action, int value) {
        if (mServiceConnector != null) {
            mServiceConnector.onButtonEvent(id, action, value);
        }
    }
}

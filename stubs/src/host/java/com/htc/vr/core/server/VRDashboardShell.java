// Stand-in for the runtime's dashboard shell (IVRDashboardService), outside this app.
package com.htc.vr.core.server;

import android.graphics.Bitmap;

import com.htc.vr.sdk.overlay.IVRDashboardService;
import com.htc.vr.sdk.overlay.VROverlayError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the runtime's dashboard shell (IVRDashboardService), which is outside this app. It keeps a copy
 * of each tab's latest bitmap by overlay id (the sender recycles its own), drops a frame older than the one it
 * holds, and reports the image view of the latest tab as {width, height, left, bottom}, all -1 before the first.
 */
public class VRDashboardShell extends IVRDashboardService.Stub {
    private final Map<Integer, Bitmap> mTabs = new HashMap<>();
    private final Map<Integer, Integer> mTabSerials = new HashMap<>();
    private int mSerial = 0;
    private int[] mImageViewInfo = {-1, -1, -1, -1};

    /** The latest bitmap shown for the tab, or null. */
    public synchronized Bitmap getTab(int overlayId) {
        return mTabs.get(overlayId);
    }

    @Override public boolean isLowMemory() {
        return false;
    }

    // Tabs are taken in synchronously, so nothing waits in a queue.
    @Override public int getTaskCountInQueueIVRDashboard() {
        return 0;
    }

    @Override public synchronized int getNextSerialNumber(int overlayId) {
        return ++mSerial;
    }

    @Override public synchronized VROverlayError asyncAddDashboardOverlayMap(int overlayId, Bitmap bitmap, int serialNumber) {
        Integer last = mTabSerials.get(overlayId);
        if (last != null && last > serialNumber)
            return VROverlayError.None;
        mTabSerials.put(overlayId, serialNumber);
        return addDashboardOverlayMap(overlayId, bitmap);
    }

    @Override public synchronized VROverlayError addDashboardOverlayMap(int overlayId, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return VROverlayError.InvalidView;
        mTabs.put(overlayId, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        mImageViewInfo = new int[]{bitmap.getWidth(), bitmap.getHeight(), 0, 0};
        return VROverlayError.None;
    }

    @Override public synchronized int[] getDashboardImageViewInfo() {
        return mImageViewInfo.clone();
    }
}

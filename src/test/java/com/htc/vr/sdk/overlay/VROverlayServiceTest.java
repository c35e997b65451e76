/*
 * Checks the overlay service against a host activity. It covers registration with the manager,
 * following the VR activity through pause and resume, the factory from type number to class, and
 * sending view bitmaps that are read back from ShadowVRPlatform or the dashboard shell. It also
 * covers position, blend and error results, the bitmap budget, teardown and parcelling of errors.
 * Sends run on the service's executor, so a test calls drain before looking at what arrived.
 */
package com.htc.vr.sdk.overlay;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import com.htc.vr.core.server.VRDashboardShell;
import com.htc.vr.host.ShadowVRPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VROverlayServiceTest {
    private OverlayTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new OverlayTestHost();
    }

    @Test
    public void serviceRegistersGetsItsOverlayAndFollowsTheActivity() throws Exception {
        // Type 1 gives a system overlay; starting the service registers its event callback under
        // the class name.
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 1);
        assertTrue(host.manager.hasEventCallback(OverlayTestHost.TypeService.class.getName()));
        assertEquals(VRActivityStatus.ON_RESUME, service.vrActivityStatus);
        int id = service.overlay.getOverlayId();
        // A live overlay has a positive id; pause drops it to -1 and resume makes it available
        // again, so an id holds only between resume and pause.
        assertTrue(id > 0);

        host.activity.onVRActivityPause();
        assertEquals(VRActivityStatus.ON_PAUSE, service.vrActivityStatus);
        assertEquals(-1, service.overlay.getOverlayId());

        host.activity.onVRActivityResume();
        // Both calls are needed, as in the host constructor: the activity resume, then the overlay
        // resume that makes TypeService ask for its overlay again.
        host.activity.onVROverlayResume();
        assertEquals(VRActivityStatus.ON_RESUME, service.vrActivityStatus);
        assertTrue(service.overlay.isOverlayAvailable());
    }

    @Test
    public void factoryBuildsTheClassOfEachType() throws Exception {
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 1);
        // Indexed by type minus one: types 1 to 9 map in this order, for example type 5 to
        // VRSystemDialogOverlay, while type 0 has no class and the factory returns null.
        Class<?>[] classes = {VRSystemOverlay.class, VRCustomizeOverlay.class, VRDashboardOverlay.class,
                VRDashboard.class, VRSystemDialogOverlay.class, VRKeyboardOverlay.class, VRStressTestOverlay.class,
                VRPermissionOverlay.class, VRBinaryCompatibilityOverlay.class};
        for (int type = 1; type <= 9; type++)
            assertSame(classes[type - 1], service.getVROverlay(new VROverlayParams(new VROverlayType(type))).getClass());
        assertNull(service.getVROverlay(new VROverlayParams(new VROverlayType(0))));

        // Stress test and binary compatibility overlays place and show themselves when created.
        VROverlay stress = service.getVROverlay(new VROverlayParams(new VROverlayType(7)));
        assertTrue(host.manager.isOverlayShow(stress.getOverlayId()));
        // Type 7 is already shown and fixed at x 0, y 0, z -1 by the time getVROverlay returns.
        assertArrayEquals(new float[]{0, 0, -1}, host.manager.getOverlayFixedPosition(stress.getOverlayId()), 0);
    }

    @Test
    public void systemOverlaySendsTheViewAndReportsAnAsyncErrorOnTheNextCall() throws Exception {
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 1);
        View view = host.twoButtons(null);
        VRSystemOverlay overlay = (VRSystemOverlay) service.overlay;

        // showOverlay returns None before anything is drawn; drain waits for the queued send so
        // that the sent bitmap can be read.
        assertEquals(VROverlayError.None, overlay.showOverlay(view));
        OverlayTestHost.drain(service);
        Bitmap sent = ShadowVRPlatform.getOverlay(overlay.getOverlayId());
        // The sent bitmap has the view's laid-out size, 200 x 200 px.
        assertEquals(200, sent.getWidth());
        assertEquals(200, sent.getHeight());
        assertEquals(VROverlayError.None, service.triggerRecenter());
        assertEquals(VROverlayError.None, service.setShowShadow(true));

        // The VR activity is destroyed: the queued draw fails, and the next call reports it.
        host.activity.onDestroy();
        // Repeating the overlay resume makes TypeService ask for a new overlay after the activity
        // is gone.
        service.onVROverlayResume();
        overlay = (VRSystemOverlay) service.overlay;
        // This show still returns None because the failure happens later on the executor; the
        // stored failure comes back from the next show as DeadObjectException.
        assertEquals(VROverlayError.None, overlay.showOverlay(view));
        OverlayTestHost.drain(service);
        assertEquals(VROverlayError.DeadObjectException, overlay.showOverlay(view));
    }

    @Test
    public void customizeOverlaySizesPlacesAndBlends() throws Exception {
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 2);
        VRCustomizeOverlay overlay = (VRCustomizeOverlay) service.overlay;
        int id = overlay.getOverlayId();

        assertEquals(VROverlayError.None, overlay.showOverlay(host.twoButtons(null)));
        assertTrue(overlay.isOverlayShow());
        // The created width is the view width over 1440, here 200 / 1440, about 0.139.
        assertEquals(200 / 1440f, ShadowVRPlatform.getCreated(id).width, 1e-6);
        OverlayTestHost.drain(service);
        assertEquals(200, ShadowVRPlatform.getOverlay(id).getHeight());

        assertEquals(VROverlayError.None, overlay.setBlendOverlayColor(0.5f, 0.25f, 1f));
        VROverlayBlendColor color = overlay.getBlendOverlayColor();
        assertEquals(0.25f, color.getGreen(), 0);
        // An alpha of 2 is refused with RequestFailed, while the colour components 0.5, 0.25 and 1
        // are taken.
        assertEquals(VROverlayError.RequestFailed, overlay.setBlendOverlayAlpha(2f));
        assertEquals(VROverlayError.None, overlay.setOverlayFixedPosition(new double[]{1, 2, -3}));
        // Setting a fixed position switches the transform type to Fixed.
        assertEquals(VROverlayTransformType.Fixed, overlay.getOverlayTransformType());
        VROverlayPosition fixed = overlay.getOverlayFixedPosition();
        assertEquals(-3f, fixed.Z, 0);
        // Each position keeps its own values and error.
        assertEquals(VROverlayError.None, overlay.setOverlayAbsolutePosition(new double[]{4, 5, 6}));
        // Once an absolute position is set, reading the fixed one fails, but the object read
        // earlier still reports None.
        assertEquals(VROverlayError.RequestFailed, overlay.getOverlayFixedPosition().getError());
        assertEquals(VROverlayError.None, fixed.getError());
        assertEquals(VROverlayError.None, overlay.hideOverlay());
        assertTrue(!overlay.isOverlayShow());
    }

    @Test
    public void dashboardTabGoesToTheShellAndLearnsItsImageView() throws Exception {
        VRDashboardShell shell = new VRDashboardShell();
        // With a shell installed, tabs have somewhere to go; without one, addDashboardTab returns
        // OverlayUnavailable, as a later test shows.
        host.manager.setDashboardService(shell);
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 3);
        VRDashboardOverlay tab = (VRDashboardOverlay) service.overlay;

        tab.showOverlay(host.twoButtons(null));
        OverlayTestHost.drain(service);
        // After drain, the shell holds tab 0 at the view's 200 px width, and the service has
        // learned the dashboard width and a bottom of 0.
        assertEquals(200, shell.getTab(0).getWidth());
        assertEquals(200, service.dashboardWidth);
        assertEquals(0, service.overlayBottom);
    }

    @Test
    public void dashboardServiceDrawsTheDashboardStartsServicesAndKeepsItsBitmapBudget() throws Exception {
        OverlayTestHost.DashService service = host.start(OverlayTestHost.DashService.class, 1);
        VRDashboard dashboard = service.getDashboard();
        // The dashboard uses overlay id 0.
        assertEquals(0, dashboard.getOverlayId());

        assertEquals(VROverlayError.None, dashboard.showOverlay(host.twoButtons(null)));
        OverlayTestHost.drain(service);
        assertEquals(200, ShadowVRPlatform.getDashboard().getWidth());

        String name = OverlayTestHost.TypeService.class.getName();
        // Starting by package and class name registers the service's callback; the first status
        // entry then tracks the start and the stop.
        assertTrue(service.startVROverlayService("com.obravio.vridgefocus", name));
        assertTrue(host.manager.hasEventCallback(name));
        assertEquals(VROverlayServiceStatus.Status.VROverlayServiceStart, service.getVROverlayServices()[0].getServiceStatus());
        assertTrue(service.stopVROverlayService("com.obravio.vridgefocus", name));
        assertEquals(VROverlayServiceStatus.Status.VROverlayServiceStop, service.getVROverlayServices()[0].getServiceStatus());

        // With no VR activity to draw on, nothing is drawn.
        host.manager.registerCallbackVersion("", null);
        assertEquals(VROverlayError.OverlayUnavailable, service.setDashboardView(host.twoButtons(null)));

        // Past 0.15 of the heap in bitmaps, the dashboard takes no more views.
        while (!service.isOverBitmapUsage())
            service.mBmpUsage.plusSize(Integer.MAX_VALUE);
        assertEquals(VROverlayError.OnLowMemory, service.setDashboardView(host.twoButtons(null)));
    }

    @Test
    public void viewsThatCannotBeSentReportAnError() throws Exception {
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 3);
        View line = new View(host.owner);
        // This view is never measured or laid out, so it has no width to draw and the send fails
        // with InvalidView instead of being queued.
        line.setMinimumHeight(50); // 0 px wide
        assertEquals(VROverlayError.InvalidView, service.sendViewBitmap(line, 1));

        // A dashboard tab with no dashboard shell, then with the manager gone.
        assertEquals(VROverlayError.OverlayUnavailable, service.addDashboardTab(host.twoButtons(null), 0));
        // With the manager field cleared, the same call still returns OverlayUnavailable rather
        // than throwing.
        service.mServiceManager = null;
        assertEquals(VROverlayError.OverlayUnavailable, service.addDashboardTab(host.twoButtons(null), 0));
    }

    @Test
    public void destroyedServiceTakesItsOverlayOffTheWindowManager() throws Exception {
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 2);
        // A type 2 overlay's view root has a parent once created; onDestroy detaches it.
        View root = service.overlay.mOverlayViewRoot;
        assertNotNull(root.getParent());
        service.onDestroy();
        assertNull(root.getParent());
    }

    @Test
    public void errorsComeBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        // writeParcelable writes the class name before the value, so reading back needs a class
        // loader that can find VROverlayError.
        parcel.writeParcelable(VROverlayError.ServerBusy, 0);
        parcel.setDataPosition(0);
        assertEquals(VROverlayError.ServerBusy, parcel.readParcelable(VROverlayError.class.getClassLoader()));
        parcel.recycle();
    }
}

/*
 * Checks small SDK types outside any activity. It covers parcel round trips of wire enums, the
 * mapping of native event and input values, the heap-share arithmetic of BitmapUsage, and
 * ServiceRebindableConnection binding again after its binder dies, up to a set limit. roundTrip
 * writes with writeToParcel and reads with the given CREATOR, recycling the parcel even when
 * reading throws.
 */
package com.htc.vr.sdktests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import app.mivelio.InteractionMode;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkValueTypesTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed; otherwise the creator would start reading after the written
        // data.
        parcel.setDataPosition(0);
        try {
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void wireEnumsTravelByOrdinalAndMapNativeValues() {
        assertEquals(InteractionMode.fromValue(2), roundTrip(InteractionMode.fromValue(2), InteractionMode.CREATOR));
        assertEquals(VREventType.TouchpadSwipe_UpToDown, roundTrip(VREventType.TouchpadSwipe_UpToDown, VREventType.CREATOR));
        assertEquals(VRInputId.Trigger, roundTrip(VRInputId.Trigger, VRInputId.CREATOR));
        // 3000 maps to ButtonPressed's value, while 42 has no mapping and comes back unchanged.
        assertEquals(VREventType.ButtonPressed.getValue(), VREventType.getNewEventType(3000));
        assertEquals(42, VREventType.getNewEventType(42));
        // Flags combine with OR and come back as a list of ids, here Menu then Trigger.
        assertEquals(Arrays.asList(VRInputId.Menu, VRInputId.Trigger),
                VRInputId.getInputIdsFromFlags(VRInputId.MenuFlag | VRInputId.TriggerFlag));
    }

    @Test
    public void bitmapBudgetIsAShareOfTheHeap() {
        BitmapUsage usage = new BitmapUsage(0.01f);
        // Max heap in whole MiB times the share, converted back to bytes: with a 512 MiB heap, 512
        // * 0.01 * 1048576 gives 5368709 bytes after the int cast.
        int budget = (int) ((Runtime.getRuntime().maxMemory() >> 20) * 0.01f * 1024 * 1024);
        // 1024 bytes under the budget is not over; adding 2048 then leaves usage 1024 bytes over
        // it.
        usage.plusSize(budget - 1024);
        assertFalse(usage.isOverUsage());
        usage.plusSize(2048);
        assertTrue(usage.isOverUsage());
        // Returns OnLowMemory while usage is over the budget, and None once minusSize brings it
        // back under.
        assertEquals(VROverlayError.OnLowMemory, usage.checkAndWaitBitmapUsage());
        usage.minusSize(2048);
        assertEquals(VROverlayError.None, usage.checkAndWaitBitmapUsage());
    }

    @Test
    public void deadServiceIsBoundAgainUpToTheLimit() {
        final Context app = RuntimeEnvironment.getApplication();
        final ComponentName cn = new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.Any");
        final List<IBinder.DeathRecipient> recipients = new ArrayList<IBinder.DeathRecipient>();
        // The bound binder keeps each death recipient that gets linked, so the test can trigger a
        // death by calling one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(cn, new Binder() {
            @Override
            public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
                recipients.add(recipient);
            }
        });
        // Arrays give the anonymous classes counters they can change.
        final int[] connects = new int[1];
        final int[] deaths = new int[1];
        ServiceRebindableConnection conn = new ServiceRebindableConnection() {
            protected Context getContext() {
                return app;
            }

            protected Intent getBindServiceIntent() {
                return new Intent().setComponent(cn);
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                connects[0]++;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // One rebind is allowed: the first death rebinds, giving a second connect and a count of
        // 1; the second death is past the limit, so no third connect happens, though the died
        // listener runs both times.
        conn.setMaxCountOfRebind(1);
        conn.setOnBinderDiedListener(new ServiceRebindableConnection.OnBinderDiedListener() {
            public void binderDied() {
                deaths[0]++;
            }
        });
        assertTrue(conn.bindService());
        shadowOf(Looper.getMainLooper()).idle();
        recipients.get(0).binderDied();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, connects[0]);
        assertEquals(1, conn.getCount());
        recipients.get(1).binderDied();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, connects[0]);
        assertEquals(2, deaths[0]);
    }
}

// Stand-in for the headset backend's native library focus_backend (FocusRenderer's natives): it hands the renderer to
// the engine stand-in's render loop, reports an identity head pose and a field of view of four 45-degree half-angles,
// and two controller records of 200 bytes (left, right) as FocusController reads them: a hand held still (identity
// pose, nothing pressed, stamped now) unless setControllerRecord gave it a state. The rest stay Robolectric no-ops.
package focus.host;

import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.elreren.FocusRenderer;
import org.elreren.GVRViewManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(FocusRenderer.class)
public class ShadowFocusRenderer {
    /** One record: 50 little-endian floats. */
    public static final int RECORD_SIZE = 200;

    private static final float[] IDENTITY = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    private static final byte[][] records = new byte[2][];

    @RealObject
    private FocusRenderer realRenderer;

    /**
     * Sets what the controller of one hand (0 left, 1 right) reports from now on: a row-major transform, the touchpad
     * position, the button bytes at 168-172 (touchpad, trigger, menu, system, touch) and the state-frame byte (199).
     * The timestamp is taken now, so each call makes a new record; null goes back to the hand held still.
     */
    public static synchronized void setControllerRecord(int hand, float[] transform, float touchX, float touchY,
            boolean[] buttons, boolean stateFrame) {
        records[hand] = transform == null ? null : record(transform, touchX, touchY, buttons, stateFrame);
    }

    private static byte[] record(float[] transform, float touchX, float touchY, boolean[] buttons,
            boolean stateFrame) {
        ByteBuffer record = ByteBuffer.allocate(RECORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16; i++) {
            record.putFloat(i * 4, transform[i]);
        }
        // Floats 16-18: the position, the transform's translation.
        record.putFloat(16 * 4, transform[3]);
        record.putFloat(17 * 4, transform[7]);
        record.putFloat(18 * 4, transform[11]);
        record.putFloat(40 * 4, touchX);
        record.putFloat(41 * 4, touchY);
        record.putLong(128, SystemClock.elapsedRealtimeNanos());
        record.putFloat(136, 1f);
        for (int i = 0; i < buttons.length; i++) {
            record.put(168 + i, (byte) (buttons[i] ? 1 : 0));
        }
        record.put(199, (byte) (stateFrame ? 1 : 0));
        return record.array();
    }

    @Resetter
    public static synchronized void reset() {
        records[0] = null;
        records[1] = null;
        timewarpEnabled = null;
    }

    @Implementation
    protected long nativeInitRenderer() {
        GVRViewManager viewManager = ReflectionHelpers.getField(realRenderer, "mViewManager");
        viewManager.setFrameRenderer(realRenderer);
        return 1;
    }

    @Implementation
    protected byte[] nativeGetControllerStates(long thisPtr, float secondsFromStart) {
        byte[] states = new byte[2 * RECORD_SIZE];
        synchronized (ShadowFocusRenderer.class) {
            for (int hand = 0; hand < 2; hand++) {
                byte[] record = records[hand] != null ? records[hand] : record(IDENTITY, 0, 0, new boolean[0], true);
                System.arraycopy(record, 0, states, hand * RECORD_SIZE, RECORD_SIZE);
            }
        }
        return states;
    }

    @Implementation
    protected float[] nativeGetTrackingData(long thisPtr, float secondsFromStart) {
        return IDENTITY.clone();
    }

    /** The last value the renderer passed to nativeSetTimewarpEnabled, null before the first. */
    public static volatile Boolean timewarpEnabled;

    @Implementation
    protected void nativeSetTimewarpEnabled(long thisPtr, boolean enable) {
        timewarpEnabled = enable;
    }

    /** Left, right, top and bottom half-angles in degrees. */
    @Implementation
    protected float[] nativeGetFov(long thisPtr, int index) {
        return new float[] { 45, 45, 45, 45 };
    }
}

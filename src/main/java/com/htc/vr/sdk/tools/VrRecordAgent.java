/*
 * Owns at most one VideoRecorder and attaches its encoder input surface to a native virtual
 * display, whose handle is kept in mIndex. The setters store optional size, file name and bit
 * rate, and prepare builds and configures a recorder from them, falling back to defaults. start
 * adds the display and starts the recorder thread. pause and resume detach and reattach the
 * display. stop detaches it and quits the recorder. The expected order is setters, prepare, start,
 * then any pause/resume pairs, then stop or reset.
 */
package com.htc.vr.sdk.tools;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.htc.vr.sdk.VRPlatform;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class VrRecordAgent {
    private static final String TAG = VideoRecorder.class.getSimpleName();

    /**
     * 8 × 1024 × 1024 bits per second, used when no positive bit rate was set.
     */
    private static final int BIT_RATE = 8388608;

    private VideoRecorder mRecorder;
    
    /**
     * Positive while a virtual display is attached and 0 after detaching; start stores the native
     * result even when it is not positive.
     */
    private int mIndex = 0;

    private String mFileName;

    private int mOutputWidth;
    
    private int mOutputHeight;

    private int mBitRate;

    /**
     * Saved by a successful start so resume reattaches with the same mirror type.
     */
    private int mMirrorType;

    public VrRecordAgent() {
        reset();
    }

    private String getCapturePath() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        Calendar cal = new GregorianCalendar();
        String timeStamp = sdf.format(cal.getTime());
        return getOutputPath(String.format("Record_%s.mp4", timeStamp));
    }

    private String getOutputPath(String filename) {
        return String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES, filename);
    }

    @SuppressWarnings("deprecation")
    private Display getTargetDisplay(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        // Presentation displays are checked in array order, and the first whose name contains
        // "Overlay" or "HDMI" wins; without a match, the default display is used.
        if (displays.length > 0) {
            for (Display display : displays) {
                if (display.getName().contains("Overlay")) {
                    return display;
                }

                if (display.getName().contains("HDMI")) {
                    return display;
                }
            }
        }

        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return window.getDefaultDisplay();
    }
    
    @SuppressWarnings("deprecation")
    private void setupEnv(Context context) {
        int width = mOutputWidth;
        int height = mOutputHeight;
        // If either dimension is not positive, both are replaced: a 1440×2560 display gives a
        // 720×1280 recording.
        if (width <= 0 || height <= 0) {
            Display display = getTargetDisplay(context);
            width = display.getWidth() / 2;
            height = display.getHeight() / 2;
        }
        
        String outputPath;
        // A null or empty name gives a timestamped Record_yyyyMMdd-HHmmss.mp4 under Movies.
        if (mFileName == null || mFileName.isEmpty()) {
            outputPath = getCapturePath();
        } else {
            outputPath = getOutputPath(mFileName);
        }

        int bitRate = BIT_RATE;
        if (mBitRate > 0) {
            bitRate = mBitRate;
        }
        
        mMirrorType = 0;
        
        mRecorder = new VideoRecorder(width, height, bitRate, outputPath);
        // Creates the encoder and its input surface, but the recorder thread does not start until
        // start().
        mRecorder.prepare();
    }
    
    public void pause() {
        if (mIndex < 0) {
            return;
        }
        if (mRecorder == null) {
            return;
        }
        
        VRPlatform.nativeVirtualDisplayRemove(mIndex);
        mIndex = 0;
    }

    public void prepare(Context context) {
        // Settings changed after prepare take effect only after stop or reset clears the recorder.
        if (mRecorder != null) {
            return;
        }

        setupEnv(context);
    }

    public void reset() {
        // The current recording ends before the settings are cleared back to their defaults.
        stop();

        mFileName = null;
        mOutputWidth = 0;
        mOutputHeight = 0;
        mBitRate = 0;
    }

    public void resume() {
        // Skipped while a display is still attached, so the same surface is never added twice.
        if (mIndex > 0) {
            return;
        }
        // Only a started recording is reattached: before start() succeeds there is nothing to
        // resume.
        if (mRecorder == null || !mRecorder.isAlive()) {
            return;
        }
        
        Surface surface = mRecorder.getInputSurface();
        mIndex = VRPlatform.nativeVirtualDisplayAdd(surface, mMirrorType);
    }
    
    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public void setOutputFileName(String outputFileName) {
        mFileName = outputFileName;
    }
    
    public void setVideoSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void start(int mirrorType) {
        if (mIndex > 0) {
            return;
        }
        if (mRecorder == null) {
            return;
        }

        Surface surface = mRecorder.getInputSurface();
        int index = VRPlatform.nativeVirtualDisplayAdd(surface, mirrorType);
        mIndex = index;
        // The recorder thread starts only for a positive native index; otherwise the recorder
        // stays prepared and unstarted, and resume ignores it.
        if (index > 0) {
            mRecorder.start();
            mMirrorType = mirrorType;
        }
    }
    
    public void stop() {
        if (mIndex > 0) {
            if (mRecorder != null) {    
                VRPlatform.nativeVirtualDisplayRemove(mIndex);
            }
            mIndex = 0;
        }
        
        if (mRecorder != null) {
            mRecorder.quit();
            // The encoder and muxer are released on the recorder thread (by quit() when it never
            // started); dropping the reference lets the next prepare build a fresh one.
            mRecorder = null;
        }
    }
}

package com.obravio.vridge.timewarp.frames;

import android.content.Context;
import android.view.WindowManager;

import com.obravio.vridge.util.Log2;

import java.util.Arrays;

/**
 * Follows the poses sent to the PC and the frames shown with them, and logs the reprojection
 * figures every 5 s: how many frames carried a pose, how many had none, how many display frames
 * had no new video, and how old the shown pose was on average (pose sent to frame shown).
 */
public class TimewarpSubmitter {
    private static final int HISTORY = 256; // about 1.8 s of poses at the tracking loop's 7 ms
    private static final long REPORT_MS = 5000;

    private static final float[][] poses = new float[HISTORY][];
    private static final long[] poseTimes = new long[HISTORY];
    private static int nextPose;

    private static boolean started;
    private static float framePeriodMs = 1000f / 60;
    private static long reportStart;
    private static int tracked, untracked, noFrame, framesWithoutVideo;
    private static long poseAgeSum;
    private static int poseAgeCount;

    /**
     * Forgets earlier poses and figures; a later start begins a fresh report.
     */
    public static synchronized void init(Context context) {
        Arrays.fill(poses, null);
        nextPose = 0;
        started = false;
        resetFigures();
    }

    /**
     * Takes the display's refresh rate, which sets how long one display frame lasts.
     */
    public static synchronized void attach(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float rate = wm.getDefaultDisplay().getRefreshRate();
        if (rate >= 10)
            framePeriodMs = 1000f / rate;
    }

    /**
     * Safe to call again while running.
     */
    public static synchronized void start() {
        if (started)
            return;
        started = true;
        reportStart = System.currentTimeMillis();
    }

    public static synchronized void submitPose(float[] pose) {
        poses[nextPose] = pose.clone();
        poseTimes[nextPose] = System.currentTimeMillis();
        nextPose = (nextPose + 1) % HISTORY;
    }

    /**
     * framePose is the pose the shown frame was rendered with; it is matched with the sent poses
     * to learn its age.
     */
    public static synchronized void submit(float[] framePose, int framesConsumed) {
        tracked += framesConsumed;
        framesWithoutVideo = 0;
        for (int n = 1; n <= HISTORY; n++) {
            int i = (nextPose - n + HISTORY) % HISTORY;
            if (poses[i] != null && Arrays.equals(poses[i], framePose)) {
                poseAgeSum += System.currentTimeMillis() - poseTimes[i];
                poseAgeCount++;
                break;
            }
        }
        report();
    }

    public static synchronized void submitUntracked(int framesConsumed) {
        untracked += framesConsumed;
        if (framesConsumed > 0)
            framesWithoutVideo = 0;
        report();
    }

    public static synchronized void submitNoFrame() {
        noFrame++;
        framesWithoutVideo++;
        report();
    }

    /**
     * How long the video has been standing still, in milliseconds of display frames.
     */
    public static synchronized float getVideoStallMs() {
        return framesWithoutVideo * framePeriodMs;
    }

    private static void report() {
        long now = System.currentTimeMillis();
        if (!started || now - reportStart < REPORT_MS)
            return;
        Log2.debug("Timewarp: " + tracked + " tracked, " + untracked + " untracked, " + noFrame
                + " without video, pose age " + (poseAgeCount > 0 ? poseAgeSum / poseAgeCount : -1) + " ms");
        resetFigures();
        reportStart = now;
    }

    private static void resetFigures() {
        tracked = untracked = noFrame = framesWithoutVideo = 0;
        poseAgeSum = 0;
        poseAgeCount = 0;
    }
}
